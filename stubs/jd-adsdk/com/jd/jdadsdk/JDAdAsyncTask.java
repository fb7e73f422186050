// Stand-in for the JD ad SDK's JDAdAsyncTask, which asks the ad service for an ad: it posts the
// request's params (JSON) to its url and hands back the service's answer as the body of an OK
// (1000) Response: the ad's HTML for a banner or modal view, {"items": [...]} for native ads. A
// failed request, another status or an empty answer is NO_AD.
package com.jd.jdadsdk;

import android.os.AsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

class JDAdAsyncTask extends AsyncTask<Void, Void, Response> {

    private final BaseAds ads;

    JDAdAsyncTask(BaseAds ads) {
        this.ads = ads;
    }

    @Override
    protected Response doInBackground(Void... voids) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(ads.url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(ads.params.toString().getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
                String body = in.hasNext() ? in.next() : "";
                in.close();
                if (body.trim().length() > 0) {
                    return new Response(Response.OK, body);
                }
            }
            conn.disconnect();
        } catch (Exception e) {
            AdLogger.debug("ad request failed: " + ads.url + " " + e);
        }
        return new Response(Response.NO_AD, null);
    }

    @Override
    protected void onPostExecute(Response response) {
        ads.setResponse(response);
    }
}
