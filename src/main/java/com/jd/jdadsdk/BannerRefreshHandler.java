/*
 * Handles the two timer messages of an auto-refreshing banner on the looper of the thread that
 * created this handler. Message 1 requests another ad until two extra requests have been made,
 * then stops the request timer. Message 2 advances the flipper to the next web view, wrapping from
 * last to first, but only when that view is ready.
 */
package com.jd.jdadsdk;

import android.os.Handler;
import android.os.Message;

import com.jd.ui.AdWebView;

import org.json.JSONObject;

class BannerRefreshHandler extends Handler {
  final /* synthetic */ JDBannerAdView banner;
  final /* synthetic */ JSONObject params;
  
  BannerRefreshHandler(JDBannerAdView banner, JSONObject params) {
    this.banner = banner;
    this.params = params;
  }

  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    switch (msg.what) {
      case 1:
        // Counting from 0, the ticks with count 0 and 1 request an ad and the third tick (count 2)
        // cancels mTimer; the count still rises on every tick.
        if (banner.loadCount < 2) {
          banner.createAds("https://ads.example/adx/sdk", params, true);
          AdLogger.debug("myTag timeRequest count:=" + banner.loadCount);
        } else {
          if (banner.mTimer != null) {
            banner.mTimer.cancel();
          }
          banner.mTimer = null;
        }
        banner.loadCount++;
        break;
      case 2:
        if (banner.adViewFlipper != null
            && banner.adViewFlipper.getChildCount() > 0) {
          int currentIndex = banner.adViewFlipper.getDisplayedChild();
          if (currentIndex >= 0
              && currentIndex < banner.adViewFlipper.getChildCount()) {
            AdWebView currentAW = ((AdWebView) banner.adViewFlipper
                .getChildAt(currentIndex));
            if (currentIndex == banner.adViewFlipper.getChildCount() - 1) {
              AdWebView nextWebView = ((AdWebView) banner.adViewFlipper.getChildAt(0));
              // States 3 (loaded, not yet shown) and 5 (shown earlier) are displayable; in any
              // other state the current view stays on screen.
              if (nextWebView.getState() == 3 || nextWebView.getState() == 5) {
                banner.adViewFlipper.setDisplayedChild(0);
              }
            } else{
              AdWebView nextWebView = ((AdWebView) banner.adViewFlipper
                  .getChildAt(currentIndex + 1));
              if (nextWebView.getState() == 3 || nextWebView.getState() == 5) {
                banner.adViewFlipper.setDisplayedChild(currentIndex + 1);
              }
            }
          }
        }
        break;
    }
  }
}
