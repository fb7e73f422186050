/*
 * Bridges NativeAdControl results to the app's NativeAdListener: a response is parsed into a list
 * of NativeAdRef, which may be empty, and a failure passes on only its error code.
 */
package com.jd.jdadsdk;

class NativeResponseListener implements AdResponseCallback {
  final /* synthetic */ NativeAd nativeAd;
  
  NativeResponseListener(NativeAd nativeAd) {
    this.nativeAd = nativeAd;
  }

  @Override
  public void onResponse(Response response) {
    AdLogger.debug("myTag NativeAd resp : "+response.getBody());
    if(response!=null){
      NativeAdParser parser = new NativeAdParser(response,nativeAd.mPosId);
      if(nativeAd.mListener!=null){
        nativeAd.mListener.onLoadAd(parser.getAds());
      }
    }
  }

  @Override
  public void onFailure(int errorCode, String errorMsg) {
    if(nativeAd.mListener!=null){
      nativeAd.mListener.onLoadFailed(errorCode);
    }
  }
}
