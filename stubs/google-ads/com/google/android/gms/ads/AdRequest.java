// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest: an empty request.
package com.google.android.gms.ads;

public class AdRequest {

    /** The SDK's "no fill" error code: the service had no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {

        /** Builds the request. */
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
