/*
 * Runs the full-screen ad waterfall against ad classes whose served ads and recorded requests are
 * set per test, and checks what the manager loads, whether it can show, and how
 * FullScreenAdActivity opens and closes. load takes the configs parsed by AdUtils.parseAdConfigs
 * and tries them in order until one gives an ad view; the main looper must be idled afterwards for
 * the loads to finish. A shown ad registers the manager as the application's callback, and
 * destroying the ad screen clears it.
 */
package com.bravimex.weather.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravimex.weather.FullScreenAdActivity;
import com.bravimex.weather.R;
import com.bravimex.weather.application.WeatherApplication;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeContentAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** The full-screen ad as the main screen runs it: the manager is the application's ShowListener. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class FullScreenAdManagerTest {

    /**
     * The cast holds because the tests run TestWeatherApplication, a subclass of
     * WeatherApplication.
     */
    private final WeatherApplication app = (WeatherApplication) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Both ad classes keep their served ads and request lists statically, so they are cleared
        // after each test.
        MobileAds.reset();
        AudienceNetworkAds.reset();
    }

    @Test
    public void withNoAdServedEachTaskIsTriedAndNothingShows() {
        FullScreenAdManager manager = new FullScreenAdManager(app, app);
        manager.load(AdUtils.parseAdConfigs(
                "FacebookNative:fb1, AdMobNative:n1, AdMobNativeAdvanced:a1, AdMobNativeFullScreen:f1"));
        shadowOf(Looper.getMainLooper()).idle();

        // The Facebook placement has no fill; each AdMob task then asks for its unit in turn.
        assertEquals(Arrays.asList("fb1"), AudienceNetworkAds.requests);
        assertEquals(Arrays.asList("n1", "a1", "f1"), MobileAds.requests);
        assertNull(manager.getAdView());
        // With no ad view there is nothing to show: show returns false, starts no activity and
        // registers no callback.
        assertFalse(manager.show());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(app.getCallback());
        // Only a real ad view counts as a request for the 10-minute gap.
        assertTrue(AdUtils.isNeedRequestFullScreenAd(app));
    }

    @Test
    public void aServedAdOpensWithItsHeadlineAndCloseEndsTheScreen() {
        // The Facebook placement has no fill, so the AdMob task that follows gets this ad.
        MobileAds.serve(new NativeContentAd("Sunny weekend deals", "Up to 50% off", "Install"));
        FullScreenAdManager manager = new FullScreenAdManager(app, app);
        manager.load(AdUtils.parseAdConfigs("FacebookNative:fb1, AdMobNativeFullScreen:f1"));
        shadowOf(Looper.getMainLooper()).idle();

        // Having an ad view counts as a request, so another one is not needed yet.
        assertFalse(AdUtils.isNeedRequestFullScreenAd(app));
        assertTrue(manager.show());
        assertSame(manager, app.getCallback());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FullScreenAdActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<FullScreenAdActivity> controller =
                Robolectric.buildActivity(FullScreenAdActivity.class, started).setup();
        FullScreenAdActivity activity = controller.get();
        // Its theme: no title bar over the ad, and the status bar hidden.
        assertNull(activity.getActionBar());
        assertTrue((activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        TextView title = activity.findViewById(R.id.ads_title);
        assertEquals("Sunny weekend deals", title.getText().toString());
        assertFalse(activity.isFinishing());
        // Once the ad screen is up, the ad is no longer due to be shown.
        assertFalse(AdUtils.isNeedShowFullScreenAd(app));

        activity.findViewById(R.id.close_img).performClick();
        assertTrue(activity.isFinishing());
        controller.destroy();
        assertNull(app.getCallback());
    }

    @Test
    public void aServedFacebookAdWinsTheWaterfallWithItsHeadline() {
        AudienceNetworkAds.serve("Rain gear for less", "Free delivery", "Shop now");
        FullScreenAdManager manager = new FullScreenAdManager(app, app);
        manager.load(AdUtils.parseAdConfigs("FacebookNative:fb1, AdMobNativeFullScreen:f1"));
        shadowOf(Looper.getMainLooper()).idle();

        TextView title = manager.getAdView().findViewById(R.id.ads_title);
        assertEquals("Rain gear for less", title.getText().toString());
        // The first task filled, so the AdMob task after it never asked.
        assertTrue(MobileAds.requests.isEmpty());
    }

    @Test
    public void configsKeepKnownTypesInOrderAndSkipMalformedPairs() {
        // Worked through: the first pair is kept because its type matches regardless of case;
        // Unknown is not a type; AdMobNative: has an empty unit; bad has no colon; AdMobNative:a:b
        // has two colons; FacebookNative:fb is kept. The kept configs stay in input order.
        ArrayList<AdConfig> configs = AdUtils.parseAdConfigs(
                "admobnativefullscreen:f1, Unknown:x, AdMobNative:, bad, AdMobNative:a:b, FacebookNative:fb");
        assertEquals(Arrays.asList(new AdConfig(AdType.AdMobNativeFullScreen, "f1"),
                new AdConfig(AdType.FacebookNative, "fb")), configs);
        // Null input gives an empty list, not null.
        assertTrue(AdUtils.parseAdConfigs(null).isEmpty());
    }
}
