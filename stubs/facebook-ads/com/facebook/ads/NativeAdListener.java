// Stand-in for the Audience Network SDK's com.facebook.ads.NativeAdListener (the SDK's own has the
// first four from its AdListener): the events of a native ad.
package com.facebook.ads;

public interface NativeAdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onMediaDownloaded(Ad ad);
}
