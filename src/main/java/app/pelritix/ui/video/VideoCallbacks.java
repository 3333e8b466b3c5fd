/*
 * Declares what an ad screen reports: ready, error, closed, a final vendor and result code, and an
 * error dialog.
 */
package app.pelritix.ui.video;

import android.content.DialogInterface;

public interface VideoCallbacks {

  void onAdReady();

  void onAdError();

  void onAdClosed();

  void finishWithResult(int vendor, int resultCode);

  void showErrorDialog(final String message, final DialogInterface.OnClickListener clickListener);

}
