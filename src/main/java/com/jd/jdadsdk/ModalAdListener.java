/*
 * Forwards load, click and failure events of the modal web view to the modal's listener. When a
 * load finishes it also attaches the close button handler, so the button responds only after an ad
 * has loaded.
 */
package com.jd.jdadsdk;

import com.jd.ui.AdLoadingListener;

class ModalAdListener implements AdLoadingListener {
  final /* synthetic */ JDModalAdView modalView;
  
  ModalAdListener(JDModalAdView modalView) {
    this.modalView = modalView;
  }

  @Override
  public void onLoadFinished() {
    modalView.mImageButton.setOnClickListener(new ModalCloseListener(this));
    if (modalView.mListener != null) {
      modalView.mListener.onLoadingFinish();
    }
  }

  @Override
  public void onAdClicked() {
    if (modalView.mListener != null) {
      modalView.mListener.onClickAd();
    }
  }

  @Override
  public void onLoadFailed(int errorCode, String errorMsg) {
    if (modalView.mListener != null) {
      modalView.mListener.reqFailed(errorCode, errorMsg);
    }
  }
}
