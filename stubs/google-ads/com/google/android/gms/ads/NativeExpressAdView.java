// Stand-in for Google Mobile Ads' com.google.android.gms.ads.NativeExpressAdView: a frame whose
// load is answered by the MobileAds stand-in (no fill unless an ad was handed over).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The SDK throws IllegalStateException when the ad size or ad unit id is unset; this stub
     * loads regardless.
     */
    public void loadAd(AdRequest request) {
        final boolean filled = MobileAds.nextAd(adUnitId) != null;
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (filled) {
                    adListener.d();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Destroys the view: no further events are sent. */
    public void c() {
        adListener = null;
    }
}
