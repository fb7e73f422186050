/*
 * Shows a full-screen ad view held by the application, finishing at once when none is available.
 * The ad view is enabled and placed as the only child of the root layout, its close image, if
 * present, finishes the activity, and the show time is recorded through AdUtils. On destroy the ad
 * holder is released.
 */
package com.bravimex.weather;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravimex.weather.ads.AdUtils;
import com.bravimex.weather.ads.FullScreenAdManager;
import com.bravimex.weather.application.WeatherApplication;
import com.bravimex.weather.core.service.util.Logger2;

public class FullScreenAdActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "FullScreenAdActivity";
    private FullScreenAdManager adHolder;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info(TAG, "[onCreate]");
        setContentView(R.layout.full_screen_ad_layout);

        showAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger2.info(TAG, "[onDestroy]");
        if (adHolder != null) {
            adHolder.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void showAd() {
        getIntent();
        adHolder = WeatherApplication.getInstance().getCallback();
        if (adHolder == null) {
            finish();
        } else {
            adHolder.setEnabled(true);
            View view = adHolder.getAdView();
            ImageView closeView = (ImageView) view.findViewById(R.id.close_img);
            if (closeView != null) {
                closeView.setOnClickListener(this);
            }
            Logger2.info(TAG, "Height:" + view.getHeight() + ", width:" + view.getWidth());

            RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
            // Earlier children are removed so only the ad view remains.
            rootLayout.removeAllViews();
            rootLayout.addView(view);
            // The time stamp is stored only when an ad view was actually attached.
            AdUtils.setFullScreenLastShow(this, System.currentTimeMillis());
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.close_img : {
                finish();
                break;
            }
            default :
                break;
        }
    }
}
