// Stand-in for the Vungle SDK's Orientation: how an ad is oriented on screen.
package com.vungle.publisher;

public enum Orientation {
    matchVideo
}
