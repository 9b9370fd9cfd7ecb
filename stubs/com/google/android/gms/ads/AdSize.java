// Stand-in for the ad service's banner size, written for this app from its callers:
// only the standard banner that the app asks for; the stand-in shows no banner.
package com.google.android.gms.ads;

public final class AdSize {
    /** The standard banner. */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
