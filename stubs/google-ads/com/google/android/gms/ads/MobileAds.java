// Stand-in for Google Mobile Ads' com.google.android.gms.ads.MobileAds. The ad service is not
// rebuilt: every load is answered with "no fill", unless a test's own call has handed an ad over
// with serve(); the ad units asked for are kept in requests.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class MobileAds {

    private static final ArrayDeque<NativeAd> served = new ArrayDeque<>();
    public static final List<String> requests = new ArrayList<>();

    /** Initializes the SDK with the app id. */
    public static void a(Context context, String appId) {
    }

    /** Has the next load answered with this ad (a test's own call). */
    public static synchronized void serve(NativeAd ad) {
        served.add(ad);
    }

    public static synchronized void reset() {
        served.clear();
        requests.clear();
    }

    /** Records a load of adUnitId and returns the ad handed over for it, or null (no fill). */
    static synchronized NativeAd nextAd(String adUnitId) {
        requests.add(adUnitId);
        return served.poll();
    }

    /** Answers are delivered later on the main thread, as the SDK does. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
