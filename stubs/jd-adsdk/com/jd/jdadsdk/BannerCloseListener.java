// Stand-in for the JD ad SDK's BannerCloseListener: the banner's close button.
package com.jd.jdadsdk;

import android.view.View;

class BannerCloseListener implements View.OnClickListener {

    private final JDBannerAdView banner;

    BannerCloseListener(JDBannerAdView banner) {
        this.banner = banner;
    }

    @Override
    public void onClick(View v) {
        banner.onCloseBtnClicked();
    }
}
