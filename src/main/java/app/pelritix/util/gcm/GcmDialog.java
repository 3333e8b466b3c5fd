/*
 * Builds a non-cancelable dialog in code, with a message and two buttons stacked vertically. Each
 * press is routed to the GcmDialogListener given through setListener.
 */
package app.pelritix.util.gcm;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.pelritix.R;

/**
 * Tells the user that Google Play Services is missing or out of date, with two buttons: open the
 * market, or skip. Neither button dismisses the dialog by itself; the listener decides.
 */
public class GcmDialog extends Dialog implements View.OnClickListener {

    private final Button marketButton;
    private final Button skipButton;
    private GcmDialogListener listener;

    public GcmDialog(Context context) {
        super(context);
        // The back key and outside taps don't close it, so a button press is the way out.
        setCancelable(false);

        // 16dp converted to pixels; at density 2.0 this is 32.
        final int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        final TextView messageText = new TextView(context);
        messageText.setText(R.string.google_play_services_error);
        layout.addView(messageText);

        marketButton = new Button(context);
        marketButton.setText(R.string.gcm_open_market);
        marketButton.setOnClickListener(this);
        layout.addView(marketButton);

        skipButton = new Button(context);
        skipButton.setText(R.string.gcm_skip);
        skipButton.setOnClickListener(this);
        layout.addView(skipButton);

        setContentView(layout);
    }

    public void setListener(GcmDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // With no listener, either button just dismisses. With a listener, the dialog stays open
        // until the listener closes it.
        if (listener == null) {
            dismiss();
        } else if (view == marketButton) {
            listener.onOpenMarket(this);
        } else if (view == skipButton) {
            listener.onSkip(this);
        }
    }
}
