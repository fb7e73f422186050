/*
 * Relays load events from one banner web view to the banner's listener and moves that view through
 * its numeric states: 3 when loaded, after which the banner is shown, and 2 on failure so the view
 * can take the next ad.
 */
package com.jd.jdadsdk;

import com.jd.ui.AdLoadingListener;
import com.jd.ui.AdWebView;

class BannerAdListener implements AdLoadingListener {
  final /* synthetic */ JDBannerAdView banner;
  final /* synthetic */ AdWebView webView;
  
  BannerAdListener(JDBannerAdView banner, AdWebView webView) {
    this.banner = banner;
    this.webView = webView;
  }

  @Override
  public void onLoadFinished() {
    if (banner.mListener != null) {
      banner.mListener.onLoadingFinish();
    }

    webView.setState(3);
    banner.show();
  }

  @Override
  public void onAdClicked() {
    if (banner.mListener != null) {
      banner.mListener.onClickAd();
    }
  }

  @Override
  public void onLoadFailed(int errorCode, String errorMsg) {
    webView.setState(2);
    if (banner.mListener != null) {
      banner.mListener.reqFailed(errorCode, errorMsg);
    }
  }
}
