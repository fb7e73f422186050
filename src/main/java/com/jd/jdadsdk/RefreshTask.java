/*
 * Timer task that posts its type (1 request, 2 rotate) to the banner's static handler and cancels
 * itself once that handler is cleared.
 */
package com.jd.jdadsdk;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
  int type;

  public RefreshTask(int type) {
    super();
    this.type = type;
  }

  @Override
  public void run() {
    if (JDBannerAdView.mHandler != null) {
      JDBannerAdView.mHandler.sendEmptyMessage(type);
    } else {
      cancel();
    }
  }
}
