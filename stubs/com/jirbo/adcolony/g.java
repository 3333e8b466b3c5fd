// Stand-in for the AdColony SDK's ad (obfuscated name g): the outcome of a show attempt.
package com.jirbo.adcolony;

public class g {

    boolean shown;
    boolean noFill;

    /** The ad was shown to the end. */
    public boolean a() {
        return shown;
    }

    /** The ad was not shown. */
    public boolean b() {
        return !shown;
    }

    /** The ad was not shown because there was no fill. */
    public boolean d() {
        return noFill;
    }
}
