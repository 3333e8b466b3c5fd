/*
 * Process-wide holder of connectivity state that also fans out change notifications. Each query
 * method reads the active network fresh on every call. Listeners are held weakly, so registering
 * does not keep them alive, and slots whose listener was collected are pruned by addListener,
 * removeListener and notifyListeners. NetworkStateMonitorReceiver calls notifyListeners when a
 * connectivity broadcast arrives.
 */
package app.pelritix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NetworkStateMonitor {

    public interface NetworkStateListener {
        public void onNetworkStateChanged(NetworkStateMonitor monitor);
    }


    /**
     * Volatile so the double-checked locking in getInstance hands a fully built object to other
     * threads.
     */
    private static volatile NetworkStateMonitor instance;
    private final String tag = "NetworkStateMonitor";

    private final Context appContext;
    private final ConnectivityManager connectivityManager;
    private final List<WeakReference<NetworkStateListener>> listeners = new ArrayList<WeakReference<NetworkStateListener>>();

    private NetworkStateMonitor(Context context) {
        // The application context outlives any activity passed in; contexts given to later
        // getInstance calls are ignored once the instance exists.
        appContext = context.getApplicationContext();
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkStateMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkStateMonitor.class) {
                if (instance == null) {
                    instance = new NetworkStateMonitor(context);
                }
            }
        }
        return instance;
    }

    public boolean isAvailable() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network this and the other queries return false, and getTypeName returns
        // an empty string.
        return networkInfo != null && networkInfo.isAvailable();
    }

    public boolean isConnected() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean isWifi() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public String getTypeName() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null ? networkInfo.getTypeName() : "";
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("Available:").append(isAvailable()).append(',')
                .append("connected:").append(isConnected()).append(',')
                .append("isWifi:").append(isWifi()).append(',')
                .append("type:").append(getTypeName())
                .toString();
    }

    public void addListener(NetworkStateListener listener) {
        boolean notAdded = true;
        // Walks from the end so removals don't shift unvisited entries; the first dead slot found
        // is reused for the new listener, and any other dead slots are dropped.
        for (int i = listeners.size() - 1; i >= 0; --i) {
            final NetworkStateListener stateListener = listeners.get(i).get();
            if (stateListener == null) {
                if (notAdded) {
                    listeners.set(i, new WeakReference<NetworkStateListener>(listener));
                    notAdded = false;
                } else {
                    listeners.remove(i);
                }
            }
        }
        // There is no duplicate check: adding the same listener twice stores two entries, so it is
        // notified twice.
        if (notAdded) {
            listeners.add(new WeakReference<NetworkStateListener>(listener));
        }
    }

    public void removeListener(NetworkStateListener listener) {
        for (int i = listeners.size() - 1; i >= 0; --i) {
            final NetworkStateListener stateListener = listeners.get(i).get();
            // Compares by identity and removes every matching entry, plus any dead ones.
            if (stateListener == null || stateListener == listener) {
                listeners.remove(i);
            }
        }
    }

    public void notifyListeners() {
        // Iterating backwards lets dead references be removed in place; live listeners are called
        // from the highest position down.
        for (int i = listeners.size() - 1; i >= 0; --i) {
            final NetworkStateListener stateListener = listeners.get(i).get();
            if (stateListener != null) {
                stateListener.onNetworkStateChanged(this);
            } else {
                listeners.remove(i);
            }
        }
    }

}
