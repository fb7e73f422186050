package com.jd.jdadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JDBannerAdViewTest {

    @Test
    public void bannerLoadWithNoAdServedReachesTheListenersFailure() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> failures = new ArrayList<>();
        JDBannerAdView banner = new JDBannerAdView(activity, "pos1", JDBannerAdView.Banner_320_50);
        banner.setAdListener(new JDAdListener() {
            public void reqSuccess() { }
            public void reqFailed(int errorCode, String errorMsg) { failures.add(errorCode); }
            public void onLoadingFinish() { }
            public void showSuccess() { }
            public void onClickAd() { }
        });
        assertNotNull(banner.getView());

        banner.loadAds();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, failures.size());
        banner.destroy();
    }
}
