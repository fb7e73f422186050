// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeContentAd
// (obfuscated getters kept, as the app calls them). The service is not rebuilt: an ad exists only
// when a test's own call builds one and hands it to MobileAds.serve; it has text, no images or logo.
package com.google.android.gms.ads.formats;

import java.util.ArrayList;
import java.util.List;

public class NativeContentAd extends NativeAd {

    private final CharSequence headline;
    private final CharSequence body;
    private final CharSequence callToAction;

    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
    }

    /** Headline. */
    public CharSequence b() {
        return headline;
    }

    /** Images. */
    public List<NativeAd.Image> c() {
        return new ArrayList<>();
    }

    /** Body. */
    public CharSequence d() {
        return body;
    }

    /** Logo. */
    public NativeAd.Image e() {
        return null;
    }

    /** Call to action. */
    public CharSequence f() {
        return callToAction;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
