// Stand-in for the AdColony SDK's ad listener (obfuscated name i): start and end of a show attempt.
package com.jirbo.adcolony;

public interface i {
    void onAdColonyAdAttemptFinished(g ad);
    void onAdColonyAdStarted(g ad);
}
