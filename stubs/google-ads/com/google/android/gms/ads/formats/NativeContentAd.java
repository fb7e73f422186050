// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeContentAd
// (obfuscated getters kept, as the app calls them): no logo.
package com.google.android.gms.ads.formats;

public class NativeContentAd extends NativeAd {

    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction) {
        super(headline, body, callToAction);
    }

    /** Logo. */
    public NativeAd.Image e() {
        return null;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
