// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (its obfuscated member names
// a..d kept, as the app calls them): a no-op base class for ad events.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    /** Opened. */
    public void a() {
    }

    /** Closed. */
    public void b() {
    }

    /** Left the application. */
    public void c() {
    }

    /** Loaded. */
    public void d() {
    }
}
