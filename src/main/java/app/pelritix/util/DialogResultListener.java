/*
 * Dismiss listener that can also receive a boolean outcome when the dialog closes.
 */
package app.pelritix.util;

import android.content.DialogInterface;

public interface DialogResultListener extends DialogInterface.OnDismissListener {

   void onDismissWithResult(DialogInterface dialog, boolean result);

}
