// Stand-in for the Audience Network SDK's com.facebook.ads.NativeAd (with the members the SDK's own
// takes from NativeAdBase): a load is answered by the AudienceNetworkAds stand-in, with the texts
// handed over to it, else with "no fill". A click on the registered view reports onAdClicked.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAd implements Ad {

    private final String placementId;
    private NativeAdListener adListener;
    private String[] texts;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void loadAd() {
        final String[] ad = AudienceNetworkAds.nextAd(placementId);
        AudienceNetworkAds.post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (ad != null) {
                    texts = ad;
                    adListener.onAdLoaded(NativeAd.this);
                } else {
                    adListener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public String getAdHeadline() {
        return texts == null ? null : texts[0];
    }

    public String getAdBodyText() {
        return texts == null ? null : texts[1];
    }

    public String getAdCallToAction() {
        return texts == null ? null : texts[2];
    }

    /** Makes the view the ad's clickable area; the media and icon views stay empty here. */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked(NativeAd.this);
                }
            }
        });
    }

    /** Destroys the ad: no further events are sent. */
    @Override
    public void destroy() {
        adListener = null;
        texts = null;
    }
}
