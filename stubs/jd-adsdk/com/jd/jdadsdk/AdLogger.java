// Stand-in for the JD ad SDK's AdLogger.
package com.jd.jdadsdk;

import android.util.Log;

class AdLogger {

    static void debug(String msg) {
        Log.d("JDAdSDK", msg);
    }
}
