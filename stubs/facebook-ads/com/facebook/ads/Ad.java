// Stand-in for the Audience Network SDK's com.facebook.ads.Ad: what every ad format can do.
package com.facebook.ads;

public interface Ad {

    void loadAd();

    void destroy();
}
