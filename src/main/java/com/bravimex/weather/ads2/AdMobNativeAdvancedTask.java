/*
 * Loads one AdMob native ad through an AdLoader that accepts either an app-install ad or a content
 * ad, inflates the layout that matches the format, binds the ad's text and images into it and
 * hands the finished view to the listener given to request(). request() stores that listener in
 * listener2, and every load callback reads that field at the moment it fires, so cancel() silences
 * a pending load. The inherited listener field separately receives open and close events.
 * setFailed() records the latest outcome, and destroy() releases whichever ad views are still
 * held.
 */
package com.bravimex.weather.ads2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class AdMobNativeAdvancedTask extends AdTask {

    private static final String TAG = "AdMobNativeAdvancedTask";

    /**
     * Set only by the app-install callback; a content load leaves it in place, so both view fields
     * can be non-null when destroy() runs.
     */
    private NativeAppInstallAdView installAdView;
    private NativeContentAdView contentAdView;
    /**
     * Receives the outcome of the current request; cancel() sets it to null so late callbacks skip
     * onSuccess and onError.
     */
    private AdTaskListener listener2;

    public AdMobNativeAdvancedTask(Context context, String id) {
        super(context, id);
    }

    @Override
    public void request(final AdTaskListener listener) {
        // The parameter named listener shadows the inherited field, so the anonymous classes below
        // reach that field as AdMobNativeAdvancedTask.this.listener.
        listener2 = listener;
        // Runs on every request, before the loader is built.
        initAdSdk();
        // One builder carries both format callbacks and the failure listener, and whichever fires
        // decides what listener2 receives.
        AdLoader.Builder builder = new AdLoader.Builder(context, id);
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                Logger2.debug(TAG, "[onAppInstallAdLoaded]");
                // Success is marked before the view is built and before the listener runs, so a
                // listener that checks the task state already sees it as not failed.
                setFailed(false);
                // The view is inflated with no parent, so it has not been laid out yet and
                // fillInstallAd sees a getWidth() of 0.
                NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(context).inflate(R.layout.admob_native_advanced_install_layout, null);
                installAdView = adView;
                fillInstallAd(appInstallAd, adView);
                if (listener2 != null) {
                    // The listener gets the inflated view, while the task keeps its own reference
                    // in installAdView so that destroy() can release it.
                    listener2.onSuccess(adView, AdMobNativeAdvancedTask.this);
                }
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                Logger2.debug(TAG, "[onContentAdLoaded]");
                setFailed(false);
                NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(context).inflate(R.layout.admob_native_advanced_content_layout, null);
                contentAdView = adView;
                fillContentAd(contentAd, adView);
                if (listener2 != null) {
                    listener2.onSuccess(adView, AdMobNativeAdvancedTask.this);
                }
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder()
                .a(true).a();
        NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .b(1)
                .a();
        builder.withNativeAdOptions(nativeAdOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger2.debug(TAG, "[onAdFailedToLoad] : errorCode = " + errorCode);
                if (listener2 != null) {
                    listener2.onError(errorCode, "Failed to load native ad", AdMobNativeAdvancedTask.this);
                }
                // On failure, the task is marked failed only after the listener has run.
                setFailed(true);
            }

            @Override
            public void a() {
                Logger2.debug(TAG, "[onAdOpened]");
                // This uses the inherited listener field, not listener2, so cancel() does not stop
                // click or close reports.
                if (AdMobNativeAdvancedTask.this.listener != null) {
                    AdMobNativeAdvancedTask.this.listener.onClicked();
                }
            }

            @Override
            public void b() {
                Logger2.debug(TAG, "[onAdClosed]");
                if (AdMobNativeAdvancedTask.this.listener != null) {
                    AdMobNativeAdvancedTask.this.listener.onClose();
                }
            }
        }).a();
        // When the built loader is null, no request is sent and listener2 hears neither success
        // nor error.
        if (adLoader != null) {
            adLoader.loadAd(new AdRequest.Builder().a());
        }
    }

    /**
     * The layout must hold TextViews at ads_title and ads_body, a ShakeTextView at ads_action_btn,
     * an ImageView at ads_icon and a MediaView at ads_media, or the casts below fail. setNativeAd
     * runs last, after every asset view has been registered and filled.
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

        ((TextView) adView.getHeadlineView()).setText(appInstallAd.b());
        ((TextView) adView.getBodyView()).setText(appInstallAd.d());
        ((TextView) adView.getCallToActionView()).setText(appInstallAd.f());
        // Without this, the button keeps the typeface set by its layout.
        if (AdUtils.isAdShakeEnabled(context)) {
            actionButton.applyTypeface();
        }

        // A missing icon collapses the icon view with GONE, so it takes no space.
        if (appInstallAd.e() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            adView.getIconView().setVisibility(View.VISIBLE);
            ((ImageView) adView.getIconView()).setImageDrawable(appInstallAd.e().a());
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The new view is not laid out, so getWidth() gives 0 and a 1080-pixel display yields a
        // screenWidth of 1080. A positive inherited width, say 720, then overrides this, making
        // showWidth 720.
        int screenWidth = adView.getWidth() > 0 ? adView.getWidth() : dm.widthPixels;
        int showWidth = width > 0 ? width : screenWidth;
        // The video branch divides showWidth by the video's aspect ratio.
        if (videoController.b()) {
            // The cast requires the media view's parent in the install layout to be a
            // LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mediaView.getLayoutParams();
            params.height = (int) (showWidth / videoController.c());
            mediaView.setLayoutParams(params);
        } else {
            List<NativeAd.Image> list = appInstallAd.c();
            // Only the first image sizes the media view, and an empty list leaves the inflated
            // height. Example: a showWidth of 1080 and a 1200 x 628 image give 1080 / 1200 * 628 =
            // 565.2, which is stored as 565.
            if (list.size() > 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mediaView.getLayoutParams();
                params.height = computeScaledHeight(showWidth, list.get(0).a().getIntrinsicWidth(), list.get(0).a().getIntrinsicHeight());
                mediaView.setLayoutParams(params);
            }
        }
        adView.setNativeAd(appInstallAd);


    }

    /**
     * Uses the same slot mapping as fillInstallAd, but with an image view and a logo view and no
     * video. The image height depends only on the inherited width, with no display fallback.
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
            // The height is scaled before the drawable is set. scaleImageHeight returns at once
            // when width is 0 or less, which keeps the inflated height.
            scaleImageHeight(imageView, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ((ImageView) adView.getImageView()).setImageDrawable(list.get(0).a());
        }

        NativeAd.Image image = contentAd.e();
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
        // Only the load listener is dropped. The ad request already sent is not stopped, and the
        // task's failed state still changes when it completes.
        this.listener2 = null;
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
        return AdType.AdMobNativeAdvanced;
    }

    @Override
    public boolean isLoaded() {
        // Returns false in every state, so load outcomes reach callers only through listener2 and
        // setFailed().
        return false;
    }

    /**
     * Example: a width of 720 and a 1200 x 628 image give 0.6 * 628 = 376.8, which is truncated to
     * 376. FIT_XY then stretches the drawable to fill that box.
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
     * The parameter width shadows the inherited field, so callers pass showWidth here. The
     * division runs in double and truncates only at the end; integer division would give 1080 /
     * 1200 = 0 and a height of 0.
     */
    private int computeScaledHeight(int width, int imgWidth, int imgHeight) {
        return (int) ((double) width / imgWidth * imgHeight);
    }
}
