/*
 * Resolves a country ID by trying, in turn, a debug override, a cached value in the "local_info"
 * preferences, a lookup through LocationRequestTask, and a check of a system build property.
 * Callers register a callback on the singleton. Whichever path finishes passes its result to every
 * callback registered so far and then clears the list, so each registration is answered once.
 * While a lookup is in flight, further callers only add their callback and receive the same
 * result.
 */
package com.bravimex.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.bravimex.network.LocationRequestTask;
import com.bravimex.network.NetworkRequestTask;

import java.util.ArrayList;
import java.util.Locale;

/**
 * loader by which obtains the country ID
 */
public class CountryIdLoader extends BaseConfigLoader implements NetworkRequestTask.Callback{
    /**
     * Guarded by sLock; filled by getInstance and drained by callbackListeners.
     */
    private ArrayList<CountryIdCallback> listeners = new ArrayList<CountryIdCallback>() ;
    private static CountryIdLoader instance ;

    public interface CountryIdCallback{
        void onCountryIdResult(String countryId, ResultSource resultSource);
    }

    protected CountryIdLoader(Context context){
        super(context) ;
    }

    @Override
    protected String getPrefsName(){
        return "local_info" ;
    }

    /**
     * The first caller's context creates the singleton, and later contexts are ignored. The
     * listener is added before any loading starts, so it cannot miss the result.
     */
    protected synchronized static CountryIdLoader getInstance(Context context, CountryIdCallback l) {
        synchronized (sLock){
            if (instance == null) {
                instance = new CountryIdLoader(context);
            }
            if (l != null) {
                instance.listeners.add(l) ;
            }
        }
        return instance;
    }

    public static void fetchCountryId(Context context, CountryIdCallback l){
        if (l != null) {
            String debugCountryId = getDebugCountryId(context);
            // A non-empty debug override answers this callback directly as fromCache, without
            // registering it or touching the cache or network.
            if (TextUtils.isEmpty(debugCountryId)) {
                getInstance(context, l).loadCountryId();
            }else {
                l.onCountryIdResult(debugCountryId, BaseConfigLoader.ResultSource.fromCache);
            }
        }
    }

    /**
     * 修改配置过期时间
     * @param context
     * @param duration
     */
    public static void setUpdateDuration(Context context, long duration){
        // The duration is in milliseconds and is read by isCacheTimeout. Both branches write the
        // same preferences file, so the value applies whether or not the loader exists yet.
        if(instance != null && instance.prefs != null){
            instance.prefs.edit().putLong("update_data_dur", duration).apply();
        }else {
            SharedPreferences tempPrefs = context.getSharedPreferences("local_info", Context.MODE_PRIVATE) ;
            tempPrefs.edit().putLong("update_data_dur", duration).apply();
        }
    }

    private void loadCountryId() {
        String countryId = this.prefs.getString("country_id", "");
        Log.d("NetworkConfigs", "getCountryId, countryId:" + countryId);
        if(TextUtils.isEmpty(countryId)){
            if(isNetworkConnected(context)){
                // 1. 没有缓存，有可用网络 --> 直接请求网络
                startRequest();
            }else { // 2. 没有缓存，没有可用网络 --> 通过读取系统版本
                countryId = getCountryIdFromSystemVersion();
                // With no cache and no network, the result comes from the build property or is
                // invalid; nothing is cached on this path.
                callbackListeners(countryId, TextUtils.isEmpty(countryId) ? ResultSource.invalid : BaseConfigLoader.ResultSource.fromCache);
            }
        }else {
            if(isCacheTimeout()){ //	3. 有缓存，缓存过期 --> 请求网络
                if(isNetworkConnected(context)){
                    startRequest();
                }else {
                    // 4. 有缓存，缓存过期，无可靠网络 --> 采用缓存
                    callbackListeners(countryId, BaseConfigLoader.ResultSource.fromCacheTimeout);
                }
            }else{ //	5. 有缓存，未过期 --> 采用缓存
                callbackListeners(countryId, BaseConfigLoader.ResultSource.fromCache);
            }
        }
    }

    private void startRequest(){
        // A non-null request means a lookup is already running. Its onResult will answer every
        // listener, including the one just added, so no second task is started.
        if(request == null){
            request = new LocationRequestTask("https://cdn.vendor.example/config/ip2local/ip2localUrl.json", this);
            request.start();
        }
    }

    @Override
    public void onResult(String countryId){
        Log.i("NetworkConfigs", "requestFinish, mIsExist: " + isExist);
        if(!isExist){
            String OldcountryId = this.prefs.getString("country_id", "");
            // Cleared before callbacks run so that a later fetch can start a fresh request.
            request = null ;
            Log.d("NetworkConfigs", "after network request, countryId:" + countryId + ", OldcountryId:" + OldcountryId) ;
            // A successful lookup is cached with a new timestamp before listeners are told, which
            // restarts the expiry period.
            if(!TextUtils.isEmpty(countryId)){
                cacheCountryId(countryId);
                callbackListeners(countryId, BaseConfigLoader.ResultSource.fromNetwork);
            }else {
                // A failed lookup with nothing cached falls back to the build property, as in the
                // offline case.
                if (TextUtils.isEmpty(OldcountryId)) {
                    countryId = getCountryIdFromSystemVersion();
                    callbackListeners(countryId, TextUtils.isEmpty(countryId) ? ResultSource.invalid : BaseConfigLoader.ResultSource.fromCache);
                } else {
                    // 6. 有缓存，缓存过期 --> 请求网络数据失败，采用缓存
                    callbackListeners(OldcountryId, BaseConfigLoader.ResultSource.fromCacheTimeout);
                }
            }
        }
    }

    private void callbackListeners(String countryId, ResultSource resultType) {
        Log.i("NetworkConfigs", "callbackListeners, mIsExist: " + isExist);
        if(!isExist){
            // Listeners are copied and cleared under the lock, then called outside it. A callback
            // that calls fetchCountryId again therefore registers for the next result rather than
            // this one.
            ArrayList<CountryIdCallback> temp = new ArrayList<CountryIdCallback>() ;
            synchronized (sLock){
                temp.addAll(listeners) ;
                listeners.clear() ;
            }
            Log.d("NetworkConfigs", "callbackListeners, countryId:" + countryId +", resultType:" + resultType);

            for(CountryIdCallback l : temp){
                if (l != null) {
                    l.onCountryIdResult(countryId, resultType) ;
                }
            }
            temp.clear();
        }
    }

    private void cacheCountryId(String countryId){
        Log.d("NetworkConfigs", "cacheCountryId, countryId: " + countryId);
        if(!TextUtils.isEmpty(countryId)){
            SharedPreferences.Editor editor = this.prefs.edit() ;
            editor.putString("country_id", countryId) ;
            // isCacheTimeout measures the age of the cache from this timestamp.
            editor.putLong("last_update_time", System.currentTimeMillis()) ;
            editor.apply() ;
        }
    }


    private static String getCountryIdFromSystemVersion(){
        String retVal = "";
        // When the property is unset, the default "vendor" is used, which lacks the marker. A
        // version that contains the marker, compared in upper case, gives "CN"; anything else
        // gives "", which callers report as invalid.
        String version = getSystemProperty("ro.internal.build.version", "vendor");
        boolean isOpInternational = version.toUpperCase(Locale.ENGLISH).contains("CN_SUG");
        Log.d("NetworkConfigs", "getCountryIdFromSystemVersion, version:" + version +", retVal:"+isOpInternational);
        retVal = isOpInternational ? "CN" : "";
        return retVal;
    }

    public static String getDebugCountryId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("local_info", Context.MODE_PRIVATE);
        // An empty value means no override is set.
        return prefs.getString("debug_country_id", "") ;
    }
}
