/*
 * Shared groundwork for the config loaders. Each subclass gets its own SharedPreferences file
 * named by getPrefsName, an expiry check based on that file's "update_data_dur" and
 * "last_update_time" keys, and a slot for one in-flight NetworkRequestTask. All subclasses share
 * one lock. Static helpers read hidden system properties by reflection, report connectivity and
 * derive a numeric device ID.
 */
package com.bravimex.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.bravimex.network.NetworkRequestTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A base class of config loader
 */
public abstract class BaseConfigLoader {
    public static boolean debugEnabled = false ;

    /**
     * Whether the config.json entries without a "v" (version) key are used instead of the
     * versioned ones; the versioned entries are the current ones.
     */
    public static boolean useUnversionedConfig() {
        return false;
    }

    /**
     * How a delivered result was obtained: fromCacheTimeout means an expired cached value was used
     * because the refresh could not run or failed, and invalid means no usable value exists.
     */
    public enum ResultSource {
        fromCache,
        fromNetwork,
        fromCacheTimeout,
        invalid
    }

    protected BaseConfigLoader(Context context){
        // Keeps the application context so the long-lived singleton subclasses do not hold on to
        // the caller's shorter-lived context.
        this.context = context.getApplicationContext() ;
        isExist = false;
        // getPrefsName is called from this constructor, before subclass fields are set, so it must
        // return a constant.
        prefs = this.context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
    }

    /**
     *
     * @return true 表示已缓存的配置已过期
     */
    protected boolean isCacheTimeout(){
        // The default lifetime is three days in milliseconds. With no stored update time the age
        // runs from the epoch, so a cache that was never filled always counts as expired.
        long dur = prefs.getLong("update_data_dur", 3 * 24 * 3600 * 1000) ;
        long lastUpdateTime = prefs.getLong("last_update_time", 0);
        long curDur = System.currentTimeMillis() - lastUpdateTime ;
        Log.d("NetworkConfigs", "isCacheTimeout, curDur:" + curDur) ;
        return (curDur > dur) ;
    }

    protected SharedPreferences prefs ;
    protected NetworkRequestTask request ;
    protected Context context ;
    /**
     * Static, so every loader subclass shares this one lock; it guards their listener lists.
     */
    protected static Object sLock = new Object() ;
    protected abstract String getPrefsName();

    /**
     * Results are delivered only while this is false.
     */
    protected boolean isExist = false ;

    /*
        * Get system properties.
        * @param key
        * @param def The default value if the property is not found.
        */
    public static String getSystemProperty(String key, String def) {
        String result = null;
        try {
            Class systemCls = Class.forName("android.os.SystemProperties");
            Method getMethod = systemCls.getMethod("get", String.class, String.class);
            // SystemProperties.get is static, so the receiver passed to invoke is ignored. Any
            // reflection failure is logged and null is returned, which callers must allow for.
            result = (String) getMethod.invoke(systemCls, key, def);
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        }

        return result;
    }

    /**
     * @return 获取ro.real.brand属性值，反射失败则返回Build.BRAND
     */
    public static String getBrand() {
        String brand = "";
        brand = getSystemProperty("ro.real.brand", "");
        Log.d("NetworkConfigs", "getBrand, ro.real.brand:" + brand) ;
        // Null covers a failed reflection lookup, so both that and an unset property fall back to
        // Build.BRAND.
        return (brand!=null && !brand.isEmpty()) ? brand : Build.BRAND ;
    }

    public static boolean isVendorDevice(){
        boolean retVal = false ;
        String version = getSystemProperty("ro.internal.build.version", "");
        Log.d("NetworkConfigs", "isVendorDevice, version:" + version) ;
        // True only when the lookup succeeded and the property is non-empty.
        retVal = (version!=null && !(version.isEmpty())) ;
        return retVal ;
    }

    public static boolean isNetworkConnected(Context context){
        boolean isConnected = false ;
        ConnectivityManager mConnectivity = (ConnectivityManager) (context.getSystemService(Context.CONNECTIVITY_SERVICE));
        if(mConnectivity != null){
            NetworkInfo networkInfo = mConnectivity.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
                isConnected = true ;
            }
        }
        Log.d("NetworkConfigs", "isNetworkConnected, isConnected:" + isConnected) ;
        return isConnected ;
    }

    public static long getUUID(Context context) {
        long uuidValue = 0;
        // Takes at most the last 8 characters and reads them as hex, so the value fits in 32
        // unsigned bits and is never negative. For example, an ID ending in "23456789" gives
        // 0x23456789 = 591751049. An empty ID gives 0, and a non-hex character makes parseLong
        // throw NumberFormatException, which is not caught here.
        String uuid = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String subUUId = uuid ;
        if (!TextUtils.isEmpty(uuid)) {
            if(uuid.length() > 8) {
                subUUId = uuid.substring(uuid.length()-8, uuid.length()) ;
            }
            uuidValue = Long.parseLong(subUUId, 16);
        }
        Log.d("NetworkConfigs", "getUUID, uuid:" + uuid +", subUUId:" + subUUId+", uuidValue:" + uuidValue);
        return uuidValue;
    }
}
