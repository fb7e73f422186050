/*
 * Shows one banner and one native ad in an activity. The constructor builds the banner and adds
 * its view to the container at once. start() loads the banner and asks for native ads. The
 * listener callbacks fill the app's TextView from the first ad returned.
 */
package com.jd.jdadsdk;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * How an app uses the JD ad SDK: a banner added to a container of the activity, and a native ad
 * whose title the app shows in its own view; the shown native ad sends its show report, and a click
 * on that view opens the ad's landing page. Call start() from the activity's onCreate and destroy()
 * from its onDestroy. The position ids are placeholders for the ones the ad service gives.
 */
public class JDAdExample implements NativeAdListener {
    private final Activity activity;
    private final JDBannerAdView banner;
    private final TextView nativeView;

    public JDAdExample(Activity activity, ViewGroup bannerContainer, TextView nativeView) {
        this.activity = activity;
        this.nativeView = nativeView;
        banner = new JDBannerAdView(activity, "banner-position", JDBannerAdView.Banner_320_50);
        bannerContainer.addView(banner.getView());
    }

    public void start() {
        banner.loadAds();
        // The NativeAd is not kept; its result reaches this object only through onLoadAd or
        // onLoadFailed.
        new NativeAd(activity, "native-position", this).loadAd(1, 320);
    }

    @Override
    public void onLoadAd(List ads) {
        // An empty list leaves the view as it was, with no text, no click listener and no show
        // report.
        if (ads.isEmpty()) {
            return;
        }
        // Only the first ad is used. The raw List is cast to NativeAdRef, so an element of another
        // type would throw ClassCastException.
        final NativeAdRef ad = (NativeAdRef) ads.get(0);
        nativeView.setText(ad.getTitle());
        nativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.onClicked(v);
            }
        });
        // Sent once per load, right after the title is set, and not again on clicks.
        ad.doShowReport(activity);
    }

    @Override
    public void onLoadFailed(int errorCode) {
        Log.w("JDAdExample", "no native ad: " + errorCode);
    }

    public void destroy() {
        // Only the banner is released here, because the NativeAd object was never kept.
        banner.destroy();
    }
}
