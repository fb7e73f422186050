// Stand-in for the JD ad SDK's ConstuctRequest: builds an ad request's parameters.
package com.jd.jdadsdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

class ConstuctRequest {

    private final String posId;
    private final String adType;
    private String width;
    private String height;
    private int count = 1;

    ConstuctRequest(Context context, String posId, String adType) {
        this.posId = posId;
        this.adType = adType;
    }

    void setAdWidth(String width) {
        this.width = width;
    }

    void setAdHeight(String height) {
        this.height = height;
    }

    void setAdCount(int count) {
        this.count = count;
    }

    protected JSONObject getAdParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("posId", posId).put("adType", adType).put("width", width)
                    .put("height", height).put("count", count).put("os", "android");
        } catch (JSONException e) {
            AdLogger.debug("params: " + e);
        }
        return params;
    }
}
