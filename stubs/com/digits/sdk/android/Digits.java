// Stand-in for the Digits SDK's Digits kit: holds the test phone number (none by default: sign-in
// fails) and the active session.
package com.digits.sdk.android;

import io.fabric.sdk.android.Kit;

public class Digits extends Kit {

    private static final SessionManager sessionManager = new SessionManager();
    private static String testPhoneNumber;

    public Digits() {
    }

    /**
     * Test hook: the phone number that signs in; null makes sign-in fail.
     */
    public static void setTestPhoneNumber(String phoneNumber) {
        testPhoneNumber = phoneNumber;
    }

    static String getTestPhoneNumber() {
        return testPhoneNumber;
    }

    public static SessionManager getSessionManager() {
        return sessionManager;
    }

    public static class SessionManager {

        private DigitsSession activeSession;

        void setActiveSession(DigitsSession session) {
            activeSession = session;
        }

        public void clearActiveSession() {
            activeSession = null;
        }
    }
}
