/*
 * Loads JD banner and native ads against the CDN server from stubs/cdn-server, which answers
 * ads.example requests from a per-test temporary folder. write places the ad reply at adx/sdk and
 * the configuration at app/config. AsyncTasks run inline, so a single idle of the main looper then
 * delivers the callbacks. The listener records each callback in events so that the tests can
 * assert their order.
 */
package com.jd.jdadsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.bravimex.network.StandInServer;
import com.jd.ui.AdWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class JDBannerAdViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // AsyncTask work then runs on the calling thread, so after one main-looper idle every
        // result has been delivered.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void bannerLoadWithNoAdServedReachesTheListenersFailure() throws Exception {
        // No adx/sdk file is written, so no ad is served and the only expected event is reqFailed
        // with Response.NO_AD.
        try (StandInServer server = startAdService()) {
            JDBannerAdView banner = new JDBannerAdView(activity, "pos1", JDBannerAdView.Banner_320_50);
            banner.setAdListener(listener());
            assertNotNull(banner.getView());

            banner.loadAds();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(Arrays.asList("reqFailed " + Response.NO_AD), events);
            banner.destroy();
        }
    }

    @Test
    public void servedBannerAdIsLoadedIntoAWebViewAndShown() throws Exception {
        String html = "<html><body><a href=\"https://ads.example/land/1\">Rain boots</a></body></html>";
        write("adx/sdk", html);
        write("app/config", "{\"intervalTime\":30000}");
        try (StandInServer server = startAdService()) {
            JDBannerAdView banner = new JDBannerAdView(activity, "pos1", JDBannerAdView.Banner_320_50);
            banner.setAdListener(listener());
            // Robolectric's WebView runs no page load by itself, so the success callbacks are
            // fired on every web view in the flipper before the ad arrives.
            for (int i = 0; i < banner.adViewFlipper.getChildCount(); i++) {
                shadowOf((AdWebView) banner.adViewFlipper.getChildAt(i)).performSuccessfulPageLoadClientCallbacks();
            }

            banner.loadAds();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(Arrays.asList("reqSuccess", "onLoadingFinish", "showSuccess"), events);
            AdWebView shown = (AdWebView) banner.adViewFlipper.getCurrentView();
            // The ad HTML must be loaded verbatim, as data, into the view the flipper shows.
            assertEquals(html, shadowOf(shown).getLastLoadData().data);
            assertEquals(4, shown.getState());
            // Loading also fetched app/config, so this position's configuration counts as fresh.
            assertFalse(ConfigPreloader.isConfigExpired(activity, "pos1"));
            banner.destroy();
        }
    }

    @Test
    public void servedNativeAdsReachTheListenerWithTheAnswersItems() throws Exception {
        // Two items: the first sets every field, and the second has only a title, yet must still
        // become an ad.
        write("adx/sdk", "{\"items\":[{\"id\":7,\"title\":\"Rain boots\",\"img\":\"https://ads.example/img/7.png\","
                + "\"url\":\"https://ads.example/land/7\",\"desc\":\"Dry feet\",\"track_urls\":[\"https://ads.example/track/7\"]},"
                + "{\"id\":8,\"title\":\"Umbrella\"}]}");
        final List<NativeAdRef> loaded = new ArrayList<>();
        try (StandInServer server = startAdService()) {
            new NativeAd(activity, "pos2", new NativeAdListener() {
                public void onLoadAd(List ads) { loaded.addAll(ads); }
                public void onLoadFailed(int errorCode) { events.add("onLoadFailed " + errorCode); }
            }).loadAd(2, 100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Arrays.asList(), events);
        assertEquals(2, loaded.size());
        NativeAdRef first = loaded.get(0);
        // A delta of 0 makes this an exact comparison of the numeric id.
        assertEquals(7, first.getId(), 0);
        assertEquals("Rain boots", first.getTitle());
        assertEquals("https://ads.example/img/7.png", first.getImgUrl());
        assertEquals("Dry feet", first.getDesc());
        assertArrayEquals(new String[]{"https://ads.example/track/7"}, first.getTrackUrl());
        assertEquals("Umbrella", loaded.get(1).getTitle());
        // A click must start an activity that views the item's url.
        first.onClicked(new View(activity));
        assertEquals("https://ads.example/land/7",
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
    }

    private StandInServer startAdService() throws Exception {
        // Serves this test's temporary folder under the host ads.example; a new server per test
        // sees only that test's files.
        return StandInServer.start("stubs/cdn-server/CdnServer.java", folder.getRoot().getPath(), "ads.example");
    }

    private JDAdListener listener() {
        return new JDAdListener() {
            public void reqSuccess() { events.add("reqSuccess"); }
            public void reqFailed(int errorCode, String errorMsg) { events.add("reqFailed " + errorCode); }
            public void onLoadingFinish() { events.add("onLoadingFinish"); }
            public void showSuccess() { events.add("showSuccess"); }
            public void onClickAd() { events.add("onClickAd"); }
        };
    }

    /**
     * Creates the subfolder first, since every path written here has one.
     */
    private void write(String path, String text) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }
}
