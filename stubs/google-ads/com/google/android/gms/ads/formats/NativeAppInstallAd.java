// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAppInstallAd
// (obfuscated getters kept, as the app calls them). The service is not rebuilt: an ad exists only
// when a test's own call builds one and hands it to MobileAds.serve; it has text, no images, icon,
// rating or video.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.ArrayList;
import java.util.List;

public class NativeAppInstallAd extends NativeAd {

    private final CharSequence headline;
    private final CharSequence body;
    private final CharSequence callToAction;
    private final VideoController videoController = new VideoController();

    public NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence callToAction) {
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

    /** Icon. */
    public NativeAd.Image e() {
        return null;
    }

    /** Call to action. */
    public CharSequence f() {
        return callToAction;
    }

    /** Star rating. */
    public Double g() {
        return null;
    }

    /** Video controller. */
    public VideoController j() {
        return videoController;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
