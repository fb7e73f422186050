// Stand-in for the JD ad SDK's AdPolicy. Its service-side policy is not rebuilt: banners refresh,
// the SDK's default.
package com.jd.jdadsdk;

import android.content.Context;

class AdPolicy {

    private static final AdPolicy INSTANCE = new AdPolicy();

    static AdPolicy getInstance() {
        return INSTANCE;
    }

    boolean isAutoRefreshEnabled(Context context, String posId) {
        return true;
    }
}
