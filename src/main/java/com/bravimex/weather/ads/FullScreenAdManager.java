/*
 * Preloads one full-screen ad and shows it on request. load starts an AdLoader sized to the screen
 * width with no container; the first view it delivers is kept and the request time is stamped.
 * show tells the ShowListener and starts FullScreenAdActivity, and release cancels loading,
 * notifies the listener with null and drops the view. While a view is held, load does nothing, so
 * release must run before another ad can load.
 */
package com.bravimex.weather.ads;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bravimex.weather.FullScreenAdActivity;
import com.bravimex.weather.core.service.util.Logger2;

import java.io.Serializable;
import java.util.ArrayList;

public class FullScreenAdManager implements Serializable {

    private AdLoader loader;
    private boolean enabled;

    private Context context;
    private ShowListener listener;

    private View adView;

    public FullScreenAdManager(Context context, ShowListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void release() {
        if (loader != null) {
            loader.cancelTasks();
            loader = null;
        }

        if (listener != null) {
            // The null argument tells the listener that no manager is active any more.
            listener.onShow(null);
        }

        adView = null;
    }

    public void load(ArrayList<AdConfig> configs) {
        // Keeps an ad already loaded and unshown from being replaced.
        if (adView != null) {
            return;
        }

        if (loader != null) {
            loader.cancelTasks();
            loader = null;
        }

        // A positive width and a null container mean AdLoader never waits for a layout pass to
        // measure.
        int containerWidth = context.getResources().getDisplayMetrics().widthPixels;
        loader = new AdLoader(context, null, containerWidth, configs);
        loader.setCallback(new AdViewListener() {
            @Override
            public void onSuccess(View view) {
                Logger2.debug("AdFullScreenManager", "mFullScreenAdsManager, onSuccess");
                
                if (view != null) {
                    FullScreenAdManager.this.adView = view;
                    // Only a successful load is stamped, so isNeedRequestFullScreenAd measures
                    // from the last ad that actually arrived.
                    AdUtils.setFullScreenLastRequest(context, System.currentTimeMillis());
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Logger2.debug("AdFullScreenManager", "mFullScreenAdsManager, onError");
            }

            @Override
            public void onClose() {
                Logger2.debug("AdFullScreenManager", "mFullScreenAdsManager, onClose");
            }

            @Override
            public void onClicked() {
                Logger2.debug("AdFullScreenManager", "mFullScreenAdsManager, onClicked");
            }
        });
        loader.start();
    }

    public boolean show() {
        boolean isSuccess = false;
        if (adView != null) {
            if (listener != null) {
                listener.onShow(this);
            }

            Intent intent = new Intent(context, FullScreenAdActivity.class);
            // NEW_TASK is needed because the context passed in may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            isSuccess = true;
        }

        // False means no ad was loaded, and nothing was started or notified.
        return isSuccess;
    }

    public interface ShowListener {
        void onShow(FullScreenAdManager adsManager);
    }

    public View getAdView() {
        return adView;
    }
    
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
