// Stand-in for the ad service's ad request, written for this app from its callers:
// a request carries nothing, since the stand-in never fetches an ad.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error code reported for every request: no ad to serve. */
    static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
