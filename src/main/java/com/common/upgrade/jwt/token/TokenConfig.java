/*
 * Process-wide singleton that holds the connection and token settings as strings in a concurrent
 * map, mirrored to a private SharedPreferences file. init keeps a weak reference to the context,
 * loads the saved values, then overwrites scheme, method, application and app key with fixed or
 * context-derived values. Setters change only memory until save writes everything back. Getters
 * for scheme and method turn the stored text into enum values with defaults; the others return the
 * raw string, which is null if the value was never loaded or set.
 */
package com.common.upgrade.jwt.token;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.common.upgrade.jwt.net.HttpConstants;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TokenConfig {
    private static final String TAG         = TokenConfig.class.getName();

    //-----------------------------配置key-----------------------------------
    private static final String KEY_SCHEME  = "key_scheme";
    /**
     * These keys name entries in both the in-memory map and the "com_bravimex_common_configuration"
     * preferences file, so renaming one loses saved values.
     */
    private static final String KEY_AUTHORITY       = "key_authority";
    private static final String KEY_METHOD          = "key_method";
    private static final String KEY_PATH_WHITELIST  = "key_path_whitelist";
    private static final String KEY_PATH_UUID       = "key_path_uuid";
    private static final String KEY_TOKEN           = "key_token";
    private static final String KEY_PARAM_APPLICATION = "key_param_application";
    private static final String KEY_PARAM_APP_KEY     = "key_param_app_key";

    /**
     * ConcurrentHashMap rejects null values, so passing null to any setter throws
     * NullPointerException.
     */
    private Map<String, String> values;
    /**
     * Weak, so holding the configuration does not keep the context alive; once the context is
     * collected, load and save do nothing.
     */
    private WeakReference<Context> contextRef;

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * initialisation makes that thread-safe without locking.
     */
    private static class InstanceHolder {
        private static TokenConfig instance = new TokenConfig();
    }

    public static TokenConfig getInstance() {
        return InstanceHolder.instance;
    }

    private TokenConfig() {
        Log.d(TAG, "Configuration");
        values = new ConcurrentHashMap<String, String>();
    }

    public void init(Context context) {
        // contextRef is set only here, so init must run before load or save, both of which
        // dereference it.
        contextRef = new WeakReference<Context>(context);
        load();

        // These four values are set after load, so they replace the saved ones in memory on every
        // init. Authority, whitelist, uuid path and token keep what was stored.
        setScheme(HttpConstants.Scheme2.HTTPS);
        setMethod(HttpConstants.HttpMethod.POST);
        setApplication(context.getPackageName());
        setAppKey(AppKeyProvider.getAppKey(context));
    }

    public void load() {
        Context context = contextRef.get();
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("com_bravimex_common_configuration",
                    Context.MODE_PRIVATE);
            // Defaults for a missing key are "https" for scheme, "post" for method and "" for the
            // rest.
            String scheme = sp.getString(KEY_SCHEME, "https");
            String authority = sp.getString(KEY_AUTHORITY, "");
            String method = sp.getString(KEY_METHOD, "post");
            String pathWhitelist = sp.getString(KEY_PATH_WHITELIST, "");
            String pathUUID = sp.getString(KEY_PATH_UUID, "");
            String token = sp.getString(KEY_TOKEN, "");
            String application = sp.getString(KEY_PARAM_APPLICATION, "");
            String appKey = sp.getString(KEY_PARAM_APP_KEY, "");

            // Clearing first leaves the map holding exactly the eight stored entries and drops any
            // in-memory changes not yet saved.
            values.clear();
            values.put(KEY_SCHEME, scheme);
            values.put(KEY_AUTHORITY, authority);
            values.put(KEY_METHOD, method);
            values.put(KEY_PATH_WHITELIST, pathWhitelist);
            values.put(KEY_PATH_UUID, pathUUID);
            values.put(KEY_TOKEN, token);
            values.put(KEY_PARAM_APPLICATION, application);
            values.put(KEY_PARAM_APP_KEY, appKey);
        }
    }

    public void save() {
        Context context = contextRef.get();
        if (context != null) {
            String scheme = values.get(KEY_SCHEME);
            String authority = values.get(KEY_AUTHORITY);
            String method = values.get(KEY_METHOD);
            String pathWhitelist = values.get(KEY_PATH_WHITELIST);
            String pathUUID = values.get(KEY_PATH_UUID);
            String token = values.get(KEY_TOKEN);
            String application = values.get(KEY_PARAM_APPLICATION);
            String appKey = values.get(KEY_PARAM_APP_KEY);

            SharedPreferences.Editor editor = context.getSharedPreferences(
                    "com_bravimex_common_configuration", Context.MODE_PRIVATE).edit();
            editor.putString(KEY_SCHEME, scheme);
            editor.putString(KEY_AUTHORITY, authority);
            editor.putString(KEY_METHOD, method);
            editor.putString(KEY_PATH_WHITELIST, pathWhitelist);
            editor.putString(KEY_PATH_UUID, pathUUID);
            editor.putString(KEY_TOKEN, token);
            editor.putString(KEY_PARAM_APPLICATION, application);
            editor.putString(KEY_PARAM_APP_KEY, appKey);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, without reporting failure.
            editor.apply();
        }
    }

    public HttpConstants.Scheme2 getScheme() {
        String scheme = values.get(KEY_SCHEME);
        // An empty value or one equal to HTTPS's text gives HTTPS; any other text gives HTTP.
        if (TextUtils.isEmpty(scheme) || scheme.equals(HttpConstants.Scheme2.HTTPS.getValue())) {
            return HttpConstants.Scheme2.HTTPS;
        } else {
            return HttpConstants.Scheme2.HTTP;
        }
    }

    public void setScheme(HttpConstants.Scheme2 scheme) {
        values.put(KEY_SCHEME, scheme.getValue());
    }

    public String getAuthority() {
        return values.get(KEY_AUTHORITY);
    }

    public void setAuthority(String authority) {
        values.put(KEY_AUTHORITY, authority);
    }


    public HttpConstants.HttpMethod getMethod() {
        String method = values.get(KEY_METHOD);
        // Same rule as getScheme: an empty value or POST's text gives POST, and anything else,
        // e.g. "put", gives GET.
        if (TextUtils.isEmpty(method) || method.equals(HttpConstants.HttpMethod.POST.getValue())) {
            return HttpConstants.HttpMethod.POST;
        } else {
            return HttpConstants.HttpMethod.GET;
        }
    }

    public void setMethod(HttpConstants.HttpMethod method) {
        values.put(KEY_METHOD, method.getValue());
    }

    public String getPathWhitelist() {
        return values.get(KEY_PATH_WHITELIST);
    }

    public void setPathWhitelist(String whitelist) {
        values.put(KEY_PATH_WHITELIST, whitelist);
    }

    public String getPathUuid() {
        return values.get(KEY_PATH_UUID);
    }

    public void setPathUuid(String pathUUID) {
        values.put(KEY_PATH_UUID, pathUUID);
    }

    /**
     * Returns the JWT last stored by setToken or loaded from preferences; TokenManager reads it
     * for way 1, and SignedRequestOption sends it as x-token.
     */
    public String getToken() {
        return values.get(KEY_TOKEN);
    }

    public void setToken(String token) {
        values.put(KEY_TOKEN, token);
    }

    public String getApplication() {
        return values.get(KEY_PARAM_APPLICATION);
    }

    public void setApplication(String application) {
        values.put(KEY_PARAM_APPLICATION, application);
    }

    public String getAppKey() {
        return values.get(KEY_PARAM_APP_KEY);
    }

    public void setAppKey(String appKey) {
        values.put(KEY_PARAM_APP_KEY, appKey);
    }
}
