// Stand-in for the ad service's full-screen ad, written for this app from its callers:
// it never loads, so isLoaded() is always false and show() shows nothing; each loadAd
// reports onAdFailedToLoad(no fill) to the listener, posted on the main looper.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.postNoFill(() -> listener);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
