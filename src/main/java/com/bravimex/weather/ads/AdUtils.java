/*
 * Static helpers for ad settings. They parse the comma-separated "type:id" config string, store
 * server-side extras in the default shared preferences, and throttle the full-screen ad with
 * stored timestamps. saveExtraConfig writes the interval that isNeedShowFullScreenAd reads;
 * setFullScreenLastShow and setFullScreenLastRequest record the times the two checks measure from;
 * pickRandomAd picks one config uniformly.
 */
package com.bravimex.weather.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bravimex.weather.config.NWConfigsData;
import com.bravimex.weather.core.service.util.Logger2;

import java.util.ArrayList;
import java.util.Random;

public class AdUtils {

    public static ArrayList<AdConfig> parseAdConfigs(String configs) {
        ArrayList<AdConfig> configList = new ArrayList<>();
        if (configs != null) {
            String[] configArray = configs.split(",");

            if (configArray != null && configArray.length > 0) {
                for (String item : configArray) {
                    // Only the whole item is trimmed. "admobnative:abc" matches
                    // case-insensitively, but "AdMobNative :abc" keeps a trailing space in the key
                    // and matches no type.
                    String[] cfgArray = item.trim().split(":");
                    // Exactly two parts are required, so an item with no colon, or an id that
                    // contains one, is dropped.
                    if (cfgArray != null && cfgArray.length == 2) {
                        String key = cfgArray[0];
                        String value = cfgArray[1];
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            // Unknown keys are skipped, and None has no branch, so it never
                            // appears in the result.
                            if (AdType.FacebookNative.toString().equalsIgnoreCase(key)) {
                                configList.add(new AdConfig(AdType.FacebookNative, value));
                            } else if (AdType.AdMobNative.toString().equalsIgnoreCase(key)) {
                                configList.add(new AdConfig(AdType.AdMobNative, value));
                            } else if (AdType.AdMobNativeAdvanced.toString().equalsIgnoreCase(key)) {
                                configList.add(new AdConfig(AdType.AdMobNativeAdvanced, value));
                            } else if(AdType.AdMobNativeFullScreen.toString().equalsIgnoreCase(key)) {
                                configList.add(new AdConfig(AdType.AdMobNativeFullScreen, value));
                            } else if (AdType.OGuryInterstitial.toString().equalsIgnoreCase(key)) {
                            	configList.add(new AdConfig(AdType.OGuryInterstitial, value));
                            }
                        }
                    }
                }
            }
        }

        // Null or unparseable input yields an empty list, never null.
        return configList;
    }
    
    public static void saveExtraConfig(Context context, NWConfigsData configsData) {
        if (configsData != null) {
            boolean isAdShake = true;
            boolean isFastShow = false;
            // Default interval 21600000 ms = 6 hours, also used by getFullScreenAdDuration when
            // nothing has been saved.
            long fullScreenDur = 21600000l;
            
            if (configsData.getAdShake() != null) {
                isAdShake = configsData.getAdShake().isValue();
            } 
            if (configsData.getAdFastShow() != null) {
                isFastShow = configsData.getAdFastShow().isValue();
            }
            if (configsData.getAdsFullScreenDur() != null) {
                // The configured value is multiplied by 1000L, so it is taken as seconds and
                // stored in milliseconds; e.g. 3600 becomes 3600000 ms, one hour.
                fullScreenDur = configsData.getAdsFullScreenDur().getValue() * 1000L;
            }
            
            Logger2.info("AdUtils","saveAdExtraConfig, isAdShake:" + isAdShake + ", isAdFastShow:" + isFastShow
                + ", fullScreenDur:" + fullScreenDur);
            
            // A missing extra still overwrites its key with the default, so an earlier server
            // value does not persist.
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("preference_key_ad_shake", isAdShake);
            editor.putBoolean("preference_key_ad_fast_show", isFastShow);
            editor.putLong("pre_key_full_screen_ad_dur", fullScreenDur);
            editor.apply();
        }
    }
    
    public static boolean isAdShakeEnabled(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isAdShake = sp.getBoolean("preference_key_ad_shake", true);
        
        return isAdShake;        
    }
    
    public static boolean isAdFastShow(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isAdFastShow = sp.getBoolean("preference_key_ad_fast_show", false);
        
        return isAdFastShow;        
    }
    
    public static void setFullScreenLastShow(Context context, long time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putLong("pre_key_full_screen_ad_last_show", time).apply();
    }
    
    public static long getFullScreenLastShow(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long lastShow = sp.getLong("pre_key_full_screen_ad_last_show", 0l);
        return lastShow;
    }
    
    public static void setFullScreenLastRequest(Context context, long time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("pre_key_full_screen_ad_last_request", time).apply();
    }
    
    public static long getFullScreenLastRequest(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long lastShow = sp.getLong("pre_key_full_screen_ad_last_request", 0l);
        return lastShow;
    }
    
    public static boolean isNeedRequestFullScreenAd(Context context) {
        long lastTime = getFullScreenLastRequest(context);
        // Math.abs counts a timestamp in the future by its distance as well. An unset stamp reads
        // as 0, so the first check passes.
        long dur = Math.abs(System.currentTimeMillis() - lastTime);
        Logger2.info("AdUtils","isNeedRequestFullScreenAd, dur:" + dur);
        // 10 * 60 * 1000 = 600000 ms, ten minutes.
        return (dur > 10 * 60 * 1000);
    }
    
    public static boolean isNeedShowFullScreenAd(Context context) {
        long lastTime = getFullScreenLastShow(context);
        long dur = Math.abs(System.currentTimeMillis() - lastTime);
        long ddur = getFullScreenAdDuration(context);
        Logger2.info("AdUtils","isNeedShowFullScreenAd, dur:" + dur);
        // Compares against the saved interval; e.g. with the 6-hour default, an ad shown 5 hours
        // ago gives false.
        return (dur > ddur);
    }
    
    public static long getFullScreenAdDuration(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long dur = sp.getLong("pre_key_full_screen_ad_dur", 21600000l);
        return dur;
    }

    public static AdConfig pickRandomAd(ArrayList<AdConfig> configList) {
        if (configList == null || configList.size() <= 0) {
            return null;
        }

        int pos = 0;
        // A single entry returns index 0 without creating a Random.
        if (configList.size() > 1) {
            pos = new Random().nextInt(configList.size());
            Logger2.info("AdUtils", "RandomAd:" + pos);
        }
        return configList.get(pos);
    }
}
