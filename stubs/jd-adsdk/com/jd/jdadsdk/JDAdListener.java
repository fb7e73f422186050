// Stand-in for the JD ad SDK's listener of banner and modal ad views (JDAdView.setAdListener).
package com.jd.jdadsdk;

public interface JDAdListener {

    void reqSuccess();

    void reqFailed(int errorCode, String errorMsg);

    void onLoadingFinish();

    void showSuccess();

    void onClickAd();
}
