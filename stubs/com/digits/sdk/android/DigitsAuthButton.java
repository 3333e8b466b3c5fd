// Stand-in for the Digits SDK's DigitsAuthButton: a click signs in the test phone number and
// posts the outcome to the callback on the main looper; no SMS, no network.
package com.digits.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class DigitsAuthButton extends Button {

    private AuthCallback callback;

    public DigitsAuthButton(Context context) {
        super(context);
        init();
    }

    public DigitsAuthButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    public void setCallback(AuthCallback callback) {
        this.callback = callback;
    }

    /**
     * An empty body in this stub, whereas Digits applies the theme to its sign-in screens.
     */
    public void setAuthTheme(int themeResId) {
    }

    /**
     * Digits shows phone entry and SMS verification; this stub skips them and answers from the
     * test number.
     */
    private void signIn() {
        final AuthCallback target = callback;
        final String phoneNumber = Digits.getTestPhoneNumber();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (phoneNumber == null) {
                    if (target != null) {
                        target.failure(new DigitsException("Phone number not verified"));
                    }
                    return;
                }
                DigitsSession session = new DigitsSession(phoneNumber);
                Digits.getSessionManager().setActiveSession(session);
                if (target != null) {
                    target.success(session, phoneNumber);
                }
            }
        });
    }
}
