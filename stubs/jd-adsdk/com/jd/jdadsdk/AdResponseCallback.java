// Stand-in for the JD ad SDK's AdResponseCallback.
package com.jd.jdadsdk;

interface AdResponseCallback {

    void onResponse(Response response);

    void onFailure(int errorCode, String errorMsg);
}
