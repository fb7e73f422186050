package com.bravimex.weather.ads;

public enum AdType {

    /**
     * Default until a load succeeds; no config type maps to it.
     */
    None,
    /**
     * facebook native
     */
    FacebookNative,
    /**
     * admob native
     */
    AdMobNative,
    /**
     * admob native advanced
     */
    AdMobNativeAdvanced,
    /**
     * admob native full screen ad
     */
    AdMobNativeFullScreen,
    /**
     * ogury interstitial ad
     */
    OGuryInterstitial;
}
