// Stand-in for the JD ad SDK's BaseAds: one ad request (url and params); load() runs once the
// creator has set the callback, and reload() tries again when autoReload is on.
package com.jd.jdadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

class BaseAds {

    protected Context context;
    protected AdResponseCallback callback;
    protected boolean autoReload;
    protected String url;
    protected JSONObject params;
    protected Response response;

    BaseAds(Context context, String url, JSONObject params, boolean autoload) {
        this.context = context;
        this.url = url;
        this.params = params;
        this.autoReload = autoload;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    void setCallback(AdResponseCallback callback) {
        this.callback = callback;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    protected void load() {
        AdLogger.debug("load " + url + " " + params);
    }

    protected void reload() {
        if (autoReload) {
            load();
        }
    }

    protected void onRequestSucceeded() {
        AdLogger.debug("request succeeded: " + url);
    }

    protected void onRequestFailed() {
        AdLogger.debug("request failed: " + url);
    }
}
