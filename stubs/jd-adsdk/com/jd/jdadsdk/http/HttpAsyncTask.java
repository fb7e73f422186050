// Stand-in for the JD ad SDK's com.jd.jdadsdk.http.HttpAsyncTask, which fetches a position's config
// from the SDK's config service: a GET of its url, handing back the answer's body, or null when the
// request fails or answers another status than 200 (the SDK then keeps its defaults).
package com.jd.jdadsdk.http;

import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class HttpAsyncTask extends AsyncTask<String, Void, String> {

    private String url;
    private Callback callback;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
                String body = in.hasNext() ? in.next() : "";
                in.close();
                return body;
            }
            conn.disconnect();
        } catch (Exception e) {
            Log.d("JDAdSDK", "config request failed: " + url + " " + e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String body) {
        if (callback != null) {
            callback.onResult(body);
        }
    }

    public interface Callback {
        /** body is null when no config was had. */
        void onResult(String body);
    }
}
