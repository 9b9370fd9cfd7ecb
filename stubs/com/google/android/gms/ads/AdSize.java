// Stand-in for the ad service's banner size, written for this app from its callers:
// only the standard banner (320x50 dp) that the app asks for.
package com.google.android.gms.ads;

public final class AdSize {
    /** The standard banner. */
    public static final AdSize m = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height + "_as";
    }
}
