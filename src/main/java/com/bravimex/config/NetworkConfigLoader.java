/*
 * Produces an instance of a caller-given data class, filled from a JSON array cached in the
 * "networkConfigs" preferences. A fresh cache answers at once. An empty or expired cache first
 * asks CountryIdLoader for the country ID, receives it through CountryToConfigBridge, then fetches
 * the array with ConfigRequestTask and caches it. parseConfig maps each array entry's "param" to
 * the data-class field of the same name and sets it through that field's setter. Listeners
 * register on the singleton and are each answered once, then cleared.
 */
package com.bravimex.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.bravimex.configelment.BaseElement;
import com.bravimex.configelment.BooleanElement;
import com.bravimex.configelment.DoubleElement;
import com.bravimex.configelment.IntElement;
import com.bravimex.configelment.LongElement;
import com.bravimex.configelment.StringElement;
import com.bravimex.network.ConfigRequestTask;
import com.bravimex.network.NetworkRequestTask;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A config loader by which obtains configuration according to the countryId
 */
public class NetworkConfigLoader extends BaseConfigLoader implements NetworkRequestTask.Callback{

    public interface ConfigCallback{
        void onConfigResult(Object config, ResultSource resultSource) ;
    }

    private ArrayList<ConfigCallback> listeners = new ArrayList<ConfigCallback>() ;
    /**
     * Fixed by the first getInstance call; a different class passed later is ignored.
     */
    private Class<?> dataClass ;
    private static NetworkConfigLoader instance ;

    protected NetworkConfigLoader(Context context, Class<?> claz){
        super(context) ;
        dataClass = claz ;
    }
    @Override
    protected String getPrefsName(){
        return "networkConfigs" ;
    }

    /**
     * The listener is added under the shared lock before loadConfig runs, so it is answered by
     * whichever path completes.
     */
    public static NetworkConfigLoader getInstance(Context context, Class<?> claz, ConfigCallback l) {
        synchronized (sLock){
            if (instance == null) {
                instance = new NetworkConfigLoader(context, claz);
            }
            if (l != null) {
                instance.listeners.add(l);
            }
        }
        return instance;
    }

    public static void fetchConfig(Context context, Class<?> dataClass, ConfigCallback l){
        if (l != null) {
            getInstance(context, dataClass, l).loadConfig();
        }
    }

    /**
     * 修改配置过期时间
     * @param context
     * @param duration
     */
    public static void setUpdateDuration(Context context, long duration){
        if(instance != null && instance.prefs != null){
            instance.prefs.edit().putLong("update_data_dur", duration).apply();
        }else {
            SharedPreferences tempPrefs = context.getSharedPreferences("networkConfigs", Context.MODE_PRIVATE) ;
            tempPrefs.edit().putLong("update_data_dur", duration).apply();
        }
    }

    private void loadConfig() {
        String jsonData = this.prefs.getString("data", "");
        // Any empty or expired cache goes through the country ID first. The results then arrive
        // asynchronously through the bridge, not from this method.
        if (TextUtils.isEmpty(jsonData) || isCacheTimeout()) {
            CountryIdLoader.fetchCountryId(this.context, new CountryToConfigBridge(this));
            // the following cases don't need to be handled here because these cases were handled in the CountryIdLoader
            //	1. 没有缓存，有可用网络 --> 直接请求网络
            //	2. 没有缓存，没有可用网络 --> 通过读取系统版本
            //	3. 有缓存，缓存过期 --> 请求网络
            //	6. 有缓存，缓存过期 --> 请求网络数据失败，采用缓存
        } else {
            //	5. 有缓存，未过期 --> 采用缓存
            callbackListeners(parseConfig(), BaseConfigLoader.ResultSource.fromCache);
        }
    }

    boolean requestFromNetwork(String countryId){
        boolean retVal = false ;
        if(isNetworkConnected(context)){
            // An in-flight request will answer all registered listeners, so a second call only
            // waits for it.
            if(request == null){
                request = new ConfigRequestTask(context, "https://cdn.vendor.example", countryId, this);
                request.start();
            }
        }else {
            // When offline, stale cached data is reported as fromCacheTimeout, or invalid when
            // nothing is cached.
            useCacheOrInvalid();
        }
        return retVal ;
    }

    private void useCacheOrInvalid(){
        String jsonData = this.prefs.getString("data", "");
        if(TextUtils.isEmpty(jsonData)){
            callbackListeners(null, ResultSource.invalid) ;
        }else {
            callbackListeners(parseConfig(), BaseConfigLoader.ResultSource.fromCacheTimeout);
        }
    }

    @Override
    public void onResult(String jsonData){
        boolean isNotFound = false ;
        if(request != null){
            // Read before request is cleared, because the not-found flag is held by the task.
            isNotFound = request.isNotFound();
        }
        request = null ;
        Log.i("NetworkConfigs", "requestFinish, mIsExist: " + isExist);
        if(!isExist){
            if(TextUtils.isEmpty(jsonData)){
                // A not-found response is reported as invalid even when older data is cached; any
                // other failure falls back to the cache.
                if(isNotFound){
                    callbackListeners(null, ResultSource.invalid);
                    cacheData("");
                }else {
                    // 6. 有缓存，缓存过期 --> 请求网络数据失败，采用缓存
                    useCacheOrInvalid();
                }
            }else {
                // Caching must come first because parseConfig reads the "data" key. apply updates
                // the in-memory preferences at once, so the new array is the one parsed.
                cacheData(jsonData);
                callbackListeners(parseConfig(), BaseConfigLoader.ResultSource.fromNetwork);
            }
        }
    }

    void callbackListeners(Object config, ResultSource resultType){
        Log.i("NetworkConfigs", "callbackListeners, mIsExist: " + isExist);
        if(!isExist){
            // A null config, for example from a failed parseConfig, is always reported as invalid,
            // whatever source was passed.
            if(config == null){
                resultType = ResultSource.invalid ;
            }
            ArrayList<ConfigCallback> temp = new ArrayList<ConfigCallback>() ;
            // Copied and cleared under the shared lock, then called outside it, so re-entrant
            // fetches register for a later result.
            synchronized (sLock){
                temp.addAll(listeners) ;
                listeners.clear() ;
            }
            Log.i("NetworkConfigs", "callbackListeners, data: " + config + ", resultType:" + resultType);
            for(ConfigCallback l : temp){
                if (l != null) {
                    l.onConfigResult(config, resultType) ;
                }
            }
            temp.clear();
        }
    }

    private void cacheData(String jsonData){
        if(!TextUtils.isEmpty(jsonData)){
            SharedPreferences.Editor editor = this.prefs.edit() ;
            editor.putString("data", jsonData) ;
            editor.putLong("last_update_time", System.currentTimeMillis()) ;
            editor.apply() ;
        }
    }

    public Object parseConfig(){
        Object retVal = null ;
        try {
            HashMap<String, JSONObject> map = parseCachedJson();
            boolean isGrayEnabled = prefs.getBoolean("is_use_gray_value", false);
            // Requires an accessible no-argument constructor. Any exception during construction,
            // setter lookup or invocation is logged, and the method then returns null.
            Object instence = dataClass.newInstance();
            Field[] fields = dataClass.getDeclaredFields();
            for (Field field : fields) {
                // For a plain class type this string is "class " plus the fully qualified name,
                // which the comparisons below rely on.
                String fieldType = field.getGenericType().toString();
                BaseElement element = null;
                Class<?> elementClass = null ;
                JSONObject tempJson = map.get(field.getName());
                // Fields without a matching "param" entry, and fields of any other type, keep
                // their constructor values.
                if (tempJson == null) {
                    continue;
                }
                if (fieldType.equals("class com.bravimex.configelment.StringElement")){
                    // Each element is built with the is_use_gray_value preference, which defaults
                    // to false.
                    element = StringElement.fromJson(tempJson, isGrayEnabled) ;
                    elementClass = StringElement.class;
                }else if(fieldType.equals("class com.bravimex.configelment.BooleanElement")){
                    elementClass = BooleanElement.class ;
                    element = BooleanElement.fromJson(tempJson, isGrayEnabled) ;
                }else if(fieldType.equals("class com.bravimex.configelment.IntElement")){
                    elementClass = IntElement.class ;
                    element = IntElement.fromJson(tempJson, isGrayEnabled) ;
                }else if(fieldType.equals("class com.bravimex.configelment.LongElement")){
                    elementClass = LongElement.class ;
                    element = LongElement.fromJson(tempJson, isGrayEnabled) ;
                }else if(fieldType.equals("class com.bravimex.configelment.DoubleElement")){
                    elementClass = DoubleElement.class ;
                    element = DoubleElement.fromJson(tempJson, isGrayEnabled) ;
                }
                if(element != null && elementClass != null){
                    // The setter must be public and take exactly the element class. If it is
                    // missing, getMethod throws and the whole result is null.
                    Method setter = dataClass.getMethod(toSetterName(field.getName()), elementClass) ;
                    setter.invoke(instence, element) ;
                }
            }
            retVal = instence ;
        }catch (Exception e){
            e.printStackTrace();
        }
        return retVal ;
    }

    private String toSetterName(String name){
        byte[] array = name.getBytes() ;
        // Shifts the first byte from lower to upper case, so "timeout" becomes "setTimeout". The
        // field name must start with a lowercase ASCII letter for the result to match a setter.
        array[0] = (byte)(((char)array[0] - 'a') + 'A') ;
        return "set"+new String(array) ;
    }
    private HashMap<String, JSONObject> parseCachedJson(){
        HashMap<String, JSONObject> map = new HashMap<String, JSONObject>() ;
        String jsonString = this.prefs.getString("data", "");
        Log.i("NetworkConfigs", "getJsonObjectFromCache, jsonString: " + jsonString);
        if(!jsonString.isEmpty()) {
            try {
                JSONArray array = new JSONArray(jsonString);
                for(int i=0; i< array.length(); i++){
                    JSONObject tempObj = array.getJSONObject(i) ;
                    // An entry without "param" throws JSONException and stops the loop, keeping
                    // the entries read so far. A repeated "param" replaces the earlier entry.
                    map.put(tempObj.getString("param"), tempObj) ;
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        // With no cached data the map is empty, so parseConfig returns an instance on which no
        // setters were called.
        return map ;
    }
}
