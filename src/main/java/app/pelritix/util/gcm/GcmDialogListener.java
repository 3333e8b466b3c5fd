package app.pelritix.util.gcm;

import android.app.Dialog;

/**
 * Receives the two choices of the GcmDialog; each gets the dialog so it can dismiss it.
 */
public interface GcmDialogListener {

    void onOpenMarket(Dialog dialog);

    void onSkip(Dialog dialog);
}
