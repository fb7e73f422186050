// Stand-in for the JD ad SDK's NativeAdListener: the app's callback for native ads.
package com.jd.jdadsdk;

import java.util.List;

public interface NativeAdListener {

    /** A list of NativeAdRef. */
    void onLoadAd(List ads);

    void onLoadFailed(int errorCode);
}
