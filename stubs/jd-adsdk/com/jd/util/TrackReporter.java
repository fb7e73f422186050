// Stand-in for the JD ad SDK's com.jd.util.TrackReporter: sends one impression report, a GET of the
// tracking url, off the main thread.
package com.jd.util;

import android.app.Activity;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class TrackReporter {

    public static void report(Activity activity, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.getResponseCode();
                    conn.disconnect();
                } catch (Exception e) {
                    Log.d("JDAdSDK", "report failed: " + url);
                }
            }
        }).start();
    }
}
