/*
 * Fetches one AdMob native ad for a full-screen slot, accepting either an app-install ad or a
 * content ad, and returns a view built from the matching full-screen layout. request() keeps its
 * listener in listener3, and the load callbacks read that field when they fire. Install ads also
 * show a star rating when one is present. Open and close events go to the inherited listener
 * field, the failed flag follows the latest outcome, and destroy() releases the held views.
 */
package com.bravimex.weather.ads2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.weather.R;
import com.bravimex.weather.ads.AdTask;
import com.bravimex.weather.ads.AdTaskListener;
import com.bravimex.weather.ads.AdType;
import com.bravimex.weather.ads.AdUtils;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.widget.ShakeTextView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

public class AdMobNativeFullScreenTask extends AdTask {

    private static final String TAG = "AdMobNativeFullScreenTask";

    private NativeAppInstallAdView installAdView;
    private NativeContentAdView contentAdView;
    /**
     * Read by the load callbacks at the time they fire; a null value after cancel() means the
     * result is dropped silently.
     */
    private AdTaskListener listener3;

    public AdMobNativeFullScreenTask(Context context, String id) {
        super(context, id);
    }

    @Override
    public void request(final AdTaskListener listener) {
        // The parameter hides the inherited listener field, which the AdListener below reaches
        // through AdMobNativeFullScreenTask.this.
        listener3 = listener;
        // Called on every request, ahead of building the loader.
        initAdSdk();
        AdLoader.Builder builder = new AdLoader.Builder(context, id);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                Logger2.debug(TAG, "[onAppInstallAdLoaded]");
                // Success is marked before building the view and before the listener runs.
                setFailed(false);
                // With no parent supplied, the view is unmeasured when fillInstallAd runs, so its
                // getWidth() is 0.
                NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(context).inflate(R.layout.admob_full_screen_install_layout, null);
                installAdView = adView;
                fillInstallAd(appInstallAd, adView);
                if (listener3 != null) {
                    listener3.onSuccess(adView, AdMobNativeFullScreenTask.this);
                }
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                Logger2.debug(TAG, "[onContentAdLoaded]");
                setFailed(false);
                NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(context).inflate(R.layout.admob_full_screen_content_layout, null);
                // Only the content field is replaced here, and any held install view stays until
                // destroy().
                contentAdView = adView;
                fillContentAd(contentAd, adView);
                if (listener3 != null) {
                    listener3.onSuccess(adView, AdMobNativeFullScreenTask.this);
                }

            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder()
                .a(true).a();
        NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .b(2)
                .a();
        builder.withNativeAdOptions(nativeAdOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger2.debug(TAG, "[onAdFailedToLoad] : errorCode = " + errorCode);
                if (listener3 != null) {
                    listener3.onError(errorCode, "Failed to load native ad", AdMobNativeFullScreenTask.this);
                }
                // On failure, the task is marked failed only after the listener has run.
                setFailed(true);
            }

            @Override
            public void a() {
                Logger2.debug(TAG, "[onAdOpened]");
                // Click and close reports use the inherited field, so they still arrive after
                // cancel().
                if (AdMobNativeFullScreenTask.this.listener != null) {
                    AdMobNativeFullScreenTask.this.listener.onClicked();
                }
            }

            @Override
            public void b() {
                Logger2.debug(TAG, "[onAdClosed]");
                if (AdMobNativeFullScreenTask.this.listener != null) {
                    AdMobNativeFullScreenTask.this.listener.onClose();
                }
            }
        }).a();
        // A null loader means no request goes out and listener3 is never called.
        if (adLoader != null) {
            adLoader.loadAd(new AdRequest.Builder().a());
        }
    }

    /**
     * The full-screen install layout must provide TextViews at ads_title and ads_body, a
     * ShakeTextView at ads_action_btn, an ImageView at ads_icon and a MediaView at ads_media. It
     * may also provide a RatingBar at app_ratingbar_install, which is optional because each use is
     * null-checked.
     */
    private void fillInstallAd(NativeAppInstallAd appInstallAd, NativeAppInstallAdView adView) {
        VideoController videoController = appInstallAd.j();
        videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void a() {
                super.a();
            }
        });
        adView.setHeadlineView(adView.findViewById(R.id.ads_title));
        adView.setBodyView(adView.findViewById(R.id.ads_body));
        ShakeTextView actionButton = adView.findViewById(R.id.ads_action_btn);
        adView.setCallToActionView(actionButton);
        adView.setIconView(adView.findViewById(R.id.ads_icon));
        MediaView mediaView = adView.findViewById(R.id.ads_media);
        adView.setMediaView(mediaView);
        adView.setStarRatingView(adView.findViewById(R.id.app_ratingbar_install));

        ((TextView) adView.getHeadlineView()).setText(appInstallAd.b());
        ((TextView) adView.getBodyView()).setText(appInstallAd.d());
        ((TextView) adView.getCallToActionView()).setText(appInstallAd.f());
        if (AdUtils.isAdShakeEnabled(context)) {
            actionButton.applyTypeface();
        }

        Logger2.info(TAG, "StarRating:" + appInstallAd.g());
        Double rating = appInstallAd.g();
        // A null or non-positive rating hides the bar. For example, 0.0 hides it, while 4.5 shows
        // it with setRating(4.5f).
        if (rating == null || rating <= 0) {
            if (adView.getStarRatingView() != null) {
                adView.getStarRatingView().setVisibility(View.GONE);
            }
        } else {
            if (adView.getStarRatingView() != null) {
                adView.getStarRatingView().setVisibility(View.VISIBLE);
                ((RatingBar) adView.getStarRatingView()).setRating(rating.floatValue());
            }
        }

        // When there is no icon, the icon view is set to GONE so the space collapses.
        if (appInstallAd.e() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            adView.getIconView().setVisibility(View.VISIBLE);
            ((ImageView) adView.getIconView()).setImageDrawable(appInstallAd.e().a());
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The fresh view reports a width of 0, so a 720-pixel display gives a screenWidth of 720.
        // Any positive inherited width replaces that value.
        int screenWidth = adView.getWidth() > 0 ? adView.getWidth() : dm.widthPixels;
        int showWidth = width > 0 ? width : screenWidth;
        // The video height divides showWidth, so when width is 0 the display width is used
        // instead.
        if (videoController.b()) {
            // The cast requires the media view's parent in this layout to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mediaView.getLayoutParams();
            params.height = (int) (showWidth / videoController.c());
            mediaView.setLayoutParams(params);
        } else {
            List<NativeAd.Image> list = appInstallAd.c();
            // Only the first image is used, and with no images the height stays as inflated.
            // Example: a showWidth of 720 and a 1000 x 500 image give 0.72 * 500 = 360.
            if (list.size() > 0) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mediaView.getLayoutParams();
                params.height = computeScaledHeight(showWidth, list.get(0).a().getIntrinsicWidth(), list.get(0).a().getIntrinsicHeight());
                mediaView.setLayoutParams(params);
            }
        }
        adView.setNativeAd(appInstallAd);
    }

    /**
     * Binds the headline, image, body, call-to-action and logo views, then attaches the ad. Unlike
     * the install path, the image height ignores the display width.
     */
    private void fillContentAd(NativeContentAd contentAd, NativeContentAdView adView) {

        adView.setHeadlineView(adView.findViewById(R.id.ads_title));
        ImageView imageView = adView.findViewById(R.id.ads_img);
        adView.setImageView(imageView);
        adView.setBodyView(adView.findViewById(R.id.ads_body));
        ShakeTextView actionButton = adView.findViewById(R.id.ads_action_btn);
        adView.setCallToActionView(actionButton);
        adView.setLogoView(adView.findViewById(R.id.ads_icon));

        ((TextView) adView.getHeadlineView()).setText(contentAd.b());
        ((TextView) adView.getBodyView()).setText(contentAd.d());
        ((TextView) adView.getCallToActionView()).setText(contentAd.f());
        if (AdUtils.isAdShakeEnabled(context)) {
            actionButton.applyTypeface();
        }

        List<NativeAd.Image> list = contentAd.c();
        if (list.size() > 0) {
            Drawable drawable = list.get(0).a();
            // Scales before setting the drawable. With an inherited width of 0 or less, nothing is
            // resized.
            scaleImageHeight(imageView, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ((ImageView) adView.getImageView()).setImageDrawable(list.get(0).a());
        }

        NativeAd.Image image = contentAd.e();
        // A missing logo is set to GONE, while a present one gets its drawable before it is made
        // visible.
        if (image == null) {
            adView.getLogoView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(image.a());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }

        adView.setNativeAd(contentAd);
    }

    private void initAdSdk() {
        MobileAds.a(context, "ca-app-pub-0000000000000000~0000000000");
    }

    @Override
    public void cancel() {
        // Only the outcome listener is cleared. The inherited listener still gets click and close
        // events, and setFailed() still runs when the load finishes.
        this.listener3 = null;
    }

    @Override
    public void destroy() {
        // Releases the ad view the last load inflated, so calling destroy() a second time does
        // nothing.
        if (installAdView != null) {
            installAdView.a();
            installAdView = null;
        }
        if (contentAdView != null) {
            contentAdView.a();
            contentAdView = null;
        }
    }

    @Override
    public AdType getType() {
        return AdType.AdMobNativeFullScreen;
    }

    @Override
    public boolean isLoaded() {
        // Always false, so callers learn of a load only through listener3.
        return false;
    }

    /**
     * Example: a width of 1080 and a 1080 x 1920 image give 1.0 * 1920 = 1920, and FIT_XY
     * stretches the drawable to that height.
     */
    private void scaleImageHeight(ImageView view, int imgWidth, int imgHeight) {
        if (view == null || width <= 0) return;
        int scaledHeight = (int) ((double) width / imgWidth * imgHeight);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = scaledHeight;
        view.setLayoutParams(params);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    /**
     * Performs the division in double so that a width smaller than imgWidth does not truncate to 0
     * before multiplying.
     */
    private int computeScaledHeight(int width, int imgWidth, int imgHeight) {
        return (int) ((double) width / imgWidth * imgHeight);
    }
}
