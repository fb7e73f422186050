/*
 * Resolves a country code with two GET requests. The first response names a lookup url under
 * "ip2localUrl", and the second request, sent to that url, returns the country. parseResponse
 * returns data.country_id in upper case when code is 0, and the parent's onPostExecute passes that
 * result to the callback.
 */
package com.bravimex.network;

import android.util.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationRequestTask extends NetworkRequestTask {

    public LocationRequestTask(String url, Callback callback) {
        super(url, callback);
    }

    @Override
    protected String requestInBackground(Void... params) {
        String content = httpGet(url);
        // This is null when the first body isn't JSON or lacks the key. The second request then
        // fails inside httpRequest, which returns "", and parseResponse yields null.
        String locationUrl = parseLocationUrl(content);
        Log.d("NetworkConfigs", "LocationRequestTask, content:" + content);
        String content2 = httpGet(locationUrl);
        String result = parseResponse(content2);
        Log.d("NetworkConfigs", "LocationRequestTask, content2:" + content2);
        return result;
    }

    private String parseLocationUrl(String content) {
        String data = null;
        try {
            JSONObject jsonObj = new JSONObject(content);
            data = jsonObj.getString("ip2localUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    protected String parseResponse(String result) {
        String retCode = null;
        try {
            JSONObject jsonObj = new JSONObject(result);
            int code = jsonObj.getInt("code");
            // Any other code, or a JSON error, leaves the result null.
            if (code == 0) {
                retCode = jsonObj.getJSONObject("data").getString("country_id");
                retCode = retCode.toUpperCase(Locale.ENGLISH);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retCode;
    }
}
