/*
 * Shows an AdMob NativeExpressAdView at a fixed size, but only on displays wider than 480 pixels.
 * On narrower displays it reports error -1 and marks the task failed without creating a view. The
 * inner AdmobListener sends load results to listener4 and open and close events to the inherited
 * listener field. destroy() releases the view that was created.
 */
package com.bravimex.weather.ads2;

import android.content.Context;
import android.util.DisplayMetrics;

import com.bravimex.weather.ads.AdTask;
import com.bravimex.weather.ads.AdTaskListener;
import com.bravimex.weather.ads.AdType;
import com.bravimex.weather.core.service.util.Logger2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

public class AdMobNativeTask extends AdTask {

    private static final String TAG = "AdMobNativeTask";

    private NativeExpressAdView expressAdView;
    /**
     * Holds the request's outcome listener, which cancel() clears.
     */
    private AdTaskListener listener4;

    public AdMobNativeTask(Context context, String id) {
        super(context, id);
    }

    @Override
    public void request(AdTaskListener listener) {
        listener4 = listener;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // This is a raw pixel check: a 480-pixel-wide display is rejected, while a 481-pixel one
        // proceeds.
        if (dm.widthPixels <= 480) {
            Logger2.info(TAG, "Screen width is short, screenWidth:" + dm.widthPixels);
            if (listener != null) {
                listener.onError(-1, "Screen width is short", this);
            }
            // The early return marks the task failed after the listener, in the same order as a
            // load failure.
            setFailed(true);
            return;
        }
        // Created only after the width check passes, so a rejected request leaves expressAdView
        // unchanged.
        expressAdView = new NativeExpressAdView(context);
        expressAdView.setAdUnitId(id);
        // Fixed at 336 x 298 whatever the display width.
        expressAdView.setAdSize(new AdSize(336, 298));
        expressAdView.setAdListener(new AdmobListener());
        AdRequest adRequest = new AdRequest.Builder().a();
        expressAdView.loadAd(adRequest);

    }

    /**
     * Inside this class, listener means the inherited field, because request()'s parameter is out
     * of scope here.
     */
    private class AdmobListener extends AdListener {

        @Override
        public void b() {
            Logger2.debug(TAG, "[AdmobListener onAdClosed]");
            if (listener != null) {
                listener.onClose();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Logger2.debug(TAG, "[AdmobListener onAdFailedToLoad], errorCode:" + errorCode);
            if (listener4 != null) {
                listener4.onError(errorCode, "", AdMobNativeTask.this);
            }
            // As on the width path, the failed flag is set after the listener runs.
            setFailed(true);
        }

        @Override
        public void c() {
            Logger2.debug(TAG, "[AdmobListener onAdLeftApplication]");
        }

        @Override
        public void d() {
            Logger2.debug(TAG, "[AdmobListener onAdLoaded]");
            // Success is marked before the listener runs.
            setFailed(false);
            if (listener4 != null) {
                // The listener receives expressAdView itself, the same object that destroy() later
                // releases.
                listener4.onSuccess(expressAdView, AdMobNativeTask.this);
            }
        }

        @Override
        public void a() {
            Logger2.debug(TAG, "[AdmobListener onAdOpened]");
            if (listener != null) {
                listener.onClicked();
            }
        }
    }

    @Override
    public void cancel() {
        // Stops outcome reports only; the inherited listener keeps receiving open and close
        // events.
        this.listener4 = null;
    }

    @Override
    public void destroy() {
        // Setting the field to null makes a second destroy() do nothing.
        if (expressAdView != null) {
            expressAdView.c();
            expressAdView = null;
        }
    }

    @Override
    public AdType getType() {
        return AdType.AdMobNative;
    }

    @Override
    public boolean isLoaded() {
        return false;
    }
}
