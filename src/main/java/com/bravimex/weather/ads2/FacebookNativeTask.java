/*
 * Wraps one Facebook native ad load as an AdTask. request creates a new NativeAd, and the inner
 * FacebookListener reports the result. onAdLoaded inflates facebook_native_layout, fillAd puts the
 * ad's texts into it and registers it with the SDK, and the view goes to listener1; onError passes
 * on the SDK's code and message. The failed flag follows the last result, cancel only silences
 * listener1, and destroy releases the ad.
 */
package com.bravimex.weather.ads2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bravimex.weather.R;
import com.bravimex.weather.ads.AdTask;
import com.bravimex.weather.ads.AdTaskListener;
import com.bravimex.weather.ads.AdType;
import com.bravimex.weather.ads.AdUtils;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.widget.ShakeTextView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

/**
 * Loads a Facebook native ad, fills its own layout with the ad's icon, texts and media, and
 * passes the view to the listener given to request.
 */
public class FacebookNativeTask extends AdTask {

    private static final String TAG = "FacebookNativeTask";

    /**
     * Replaced on every request; onAdLoaded reads the ad through this field, not through the
     * callback's ad argument.
     */
    private NativeAd nativeAd;
    private AdTaskListener listener1;

    public FacebookNativeTask(Context context, String id) {
        super(context, id);
    }

    @Override
    public void request(AdTaskListener adsListener) {
        // The callbacks read this field, so cancel() can stop delivery of a load still pending.
        listener1 = adsListener;
        // context and id come from AdTask, set through the constructor.
        nativeAd = new NativeAd(context, id);
        nativeAd.setAdListener(new FacebookListener());
        nativeAd.loadAd();
    }

    private class FacebookListener implements NativeAdListener {

        @Override
        public void onError(Ad ad, AdError adError) {
            // adError is read without a null check, so the SDK must pass one.
            Logger2.debug(TAG, "[onError], errorCode:" + adError.getErrorCode());
            if (listener1 != null) {
                listener1.onError(adError.getErrorCode(), adError.getErrorMessage(), FacebookNativeTask.this);
            }
            // On failure, the task is marked failed only after the listener has run.
            setFailed(true);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Logger2.debug(TAG, "[onAdLoaded]");
            // Success is marked before the view is built and before the listener runs.
            setFailed(false);
            // Inflated with no parent, so the root's layout parameters are not applied until the
            // receiver adds the view to a container.
            View adView = LayoutInflater.from(context).inflate(R.layout.facebook_native_layout, null);
            fillAd(nativeAd, adView);
            if (listener1 != null) {
                listener1.onSuccess(adView, FacebookNativeTask.this);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger2.debug(TAG, "[onAdClicked]");
            if (listener != null) {
                listener.onClicked();
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Logger2.debug(TAG, "[onLoggingImpression]");
        }

        @Override
        public void onMediaDownloaded(Ad ad) {
            Logger2.debug(TAG, "[onMediaDownloaded]");
        }
    }

    private void fillAd(NativeAd ad, View adView) {
        AdIconView iconView = adView.findViewById(R.id.ads_icon);
        MediaView mediaView = adView.findViewById(R.id.ads_media);
        // Each id must exist in facebook_native_layout; a missing one gives null, and the setText
        // calls below then throw.
        ShakeTextView actionButton = adView.findViewById(R.id.ads_action_btn);
        ((TextView) adView.findViewById(R.id.ads_title)).setText(ad.getAdHeadline());
        ((TextView) adView.findViewById(R.id.ads_body)).setText(ad.getAdBodyText());
        actionButton.setText(ad.getAdCallToAction());
        // With ad shake off, the button keeps the layout's typeface.
        if (AdUtils.isAdShakeEnabled(context)) {
            actionButton.applyTypeface();
        }
        // Registering comes last, after every asset view is filled; the SDK draws icon and media.
        ad.registerViewForInteraction(adView, mediaView, iconView);
    }

    @Override
    public void destroy() {
        // The ad is released and the field cleared, so calling destroy() a second time does
        // nothing.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public void cancel() {
        // Only the listener is dropped; the load already sent still completes and updates the
        // task state.
        this.listener1 = null;
    }

    @Override
    public boolean isLoaded() {
        // This always reports not loaded; the ad view is handed out only through the listener.
        return false;
    }

    @Override
    public AdType getType() {
        // Lets callers tell this task from other AdTask kinds without a type check.
        return AdType.FacebookNative;
    }
}
