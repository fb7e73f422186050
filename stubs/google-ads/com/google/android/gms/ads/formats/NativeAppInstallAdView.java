// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAppInstallAdView.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Only stores the asset views; the SDK's own view registers them so clicks on them count as ad
 * clicks.
 */
public class NativeAppInstallAdView extends NativeAdViewBase {

    private View iconView;
    private View starRatingView;
    private MediaView mediaView;

    public NativeAppInstallAdView(Context context) {
        super(context, null);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setStarRatingView(View view) {
        starRatingView = view;
    }

    public View getStarRatingView() {
        return starRatingView;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }
}
