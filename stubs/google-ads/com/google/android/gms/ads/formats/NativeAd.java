// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAd (obfuscated member
// names kept, as the app calls them). The service is not rebuilt: an ad exists only when a test's
// own call builds one and hands it to MobileAds.serve; it has text and no images.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAd {

    private final CharSequence headline;
    private final CharSequence body;
    private final CharSequence callToAction;

    NativeAd(CharSequence headline, CharSequence body, CharSequence callToAction) {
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

    /** Call to action. */
    public CharSequence f() {
        return callToAction;
    }

    public static abstract class Image {

        /** The image's drawable. */
        public abstract Drawable a();
    }
}
