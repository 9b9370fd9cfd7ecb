// Stand-in for the ad service's ad listener, written for this app from its callers:
// a() is called when an ad closes, d() when one loads, onAdFailedToLoad when none could load.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad was closed. */
    public void a() {
    }

    /** An ad was loaded. */
    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
