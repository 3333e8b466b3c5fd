// Stand-in for the YouTube player API's initialization result (an error reason passed to c.c_2.a on failure).
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public enum b_2 {
    SERVICE_MISSING(true),
    INTERNAL_ERROR(false);

    private final boolean recoverable;

    b_2(boolean recoverable) {
        this.recoverable = recoverable;
    }

    // Whether the user can fix the error through the dialog below.
    public boolean a() {
        return recoverable;
    }

    // A dialog whose button starts an install activity for a result with the given request code.
    public Dialog a(final Activity activity, final int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage(toString())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.google.android.youtube")), requestCode);
                    }
                })
                .create();
    }
}
