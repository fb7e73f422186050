// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAppInstallAd
// (obfuscated getters kept, as the app calls them): no icon, rating or video.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

public class NativeAppInstallAd extends NativeAd {

    private final VideoController videoController = new VideoController();

    public NativeAppInstallAd(CharSequence headline, CharSequence body, CharSequence callToAction) {
        super(headline, body, callToAction);
    }

    /** Icon. */
    public NativeAd.Image e() {
        return null;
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
