// Stand-in for the Vungle SDK's AdConfig: options for one ad play.
package com.vungle.publisher;

public class AdConfig {

    private Orientation orientation;

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }
}
