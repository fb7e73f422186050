// Stand-in for the JD ad SDK's ConfigLoadCallback: stores a fetched config ({"intervalTime": ms})
// and its time for the positions it was asked for.
package com.jd.jdadsdk;

import android.content.Context;

import com.jd.jdadsdk.http.HttpAsyncTask;
import com.jd.util.ConfigStore;

import org.json.JSONException;
import org.json.JSONObject;

class ConfigLoadCallback implements HttpAsyncTask.Callback {

    private final String posIds;
    private final Context context;

    ConfigLoadCallback(String posIds, Context context) {
        this.posIds = posIds;
        this.context = context;
    }

    @Override
    public void onResult(String body) {
        if (body == null) {
            return;
        }
        try {
            long interval = new JSONObject(body).optLong("intervalTime");
            ConfigStore.getInstance().putLong(context, posIds, "intervalTime", interval);
            ConfigStore.getInstance().putLong(context, posIds, "current_config_time", System.currentTimeMillis());
        } catch (JSONException e) {
            AdLogger.debug("bad config: " + body);
        }
    }
}
