// Stand-in for the Audience Network SDK's com.facebook.ads.AudienceNetworkAds. The ad service is not
// rebuilt: every native ad load is answered with "no fill", unless a test's own call has handed an
// ad's texts over with serve(); the placements asked for are kept in requests.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public final class AudienceNetworkAds {

    private static final ArrayDeque<String[]> served = new ArrayDeque<>();
    public static final List<String> requests = new ArrayList<>();

    /** Has the next load answered with an ad of these texts (a test's own call). */
    public static synchronized void serve(String headline, String bodyText, String callToAction) {
        served.add(new String[] {headline, bodyText, callToAction});
    }

    public static synchronized void reset() {
        served.clear();
        requests.clear();
    }

    /** Records a load of placementId and returns the texts handed over for it, or null (no fill). */
    static synchronized String[] nextAd(String placementId) {
        requests.add(placementId);
        return served.poll();
    }

    /** Answers are delivered later on the main thread, as the SDK does. */
    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
