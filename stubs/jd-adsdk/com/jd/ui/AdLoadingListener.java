// Stand-in for the JD ad SDK's com.jd.ui.AdLoadingListener: events of an ad page in an AdWebView.
package com.jd.ui;

public interface AdLoadingListener {

    void onLoadFinished();

    void onAdClicked();

    void onLoadFailed(int errorCode, String errorMsg);
}
