// Stand-in for the AdColony SDK's ad: the outcome of a show attempt.
package com.jirbo.adcolony;

public class AdColonyAd {

    boolean shown;
    boolean noFill;

    /** The ad was shown to the end. */
    public boolean shown() {
        return shown;
    }

    /** The ad was not shown. */
    public boolean notShown() {
        return !shown;
    }

    /** The ad was not shown because there was no fill. */
    public boolean noFill() {
        return noFill;
    }
}
