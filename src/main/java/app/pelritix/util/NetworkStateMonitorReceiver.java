/*
 * Relays connectivity broadcasts to the NetworkStateMonitor listeners, ignoring the sticky
 * broadcast replayed when the receiver is registered and broadcasts flagged as a failover to
 * another network.
 */
package app.pelritix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class NetworkStateMonitorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!isInitialStickyBroadcast() && !intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false)) {
            NetworkStateMonitor.getInstance(context).notifyListeners();
        }
    }

}
