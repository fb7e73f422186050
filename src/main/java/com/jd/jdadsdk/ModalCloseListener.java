/*
 * Routes a tap on the modal close button to the modal view's onCloseBtnClicked through the owning
 * ModalAdListener.
 */
package com.jd.jdadsdk;

import android.view.View;

class ModalCloseListener implements View.OnClickListener {
  final /* synthetic */ ModalAdListener listener;
  
  ModalCloseListener(ModalAdListener listener) {
    this.listener = listener;
  }

  @Override
  public void onClick(View v) {
    listener.modalView.onCloseBtnClicked();
  }
}
