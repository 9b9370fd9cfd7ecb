// Stand-in for the ad service's ad listener, written for this app from its callers:
// onAdClosed is called when an ad closes, onAdLoaded when one loads, onAdFailedToLoad when none
// could load.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
