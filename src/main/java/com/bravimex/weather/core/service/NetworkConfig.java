/*
 * Keeps the network settings (a token, the server authority and two uuid values) in an in-memory
 * map backed by the private "network_configuration" SharedPreferences file. Call init with a
 * Context before load or save. load replaces the map from preferences, and save writes the map
 * back with apply, which is asynchronous. Setters change only the map, so a change persists only
 * after save, and every getter returns null until load has run.
 */
package com.bravimex.weather.core.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class NetworkConfig {
    private static final String TAG = NetworkConfig.class.getName();
    /**
     * Compared by exact match with the lowercased device brand, so entries in the list must be
     * lowercase to ever match.
     */
    private static final String BRAND = Build.BRAND.toLowerCase();
    private static final String[] BLOCKED_BRANDS = new String[]{"sugar", "soap"};

    /**
     * Held weakly so the singleton does not keep the Context alive. Once that Context has been
     * collected, load and save return without doing anything.
     */
    private WeakReference<Context> contextRef;
    private Map<String, String> settings;

    private NetworkConfig() {
        settings = new HashMap<>();
    }

    public static NetworkConfig getInstance() {
        return Holder.INSTANCE;
    }

    public void init(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public void load() {
        Context context = contextRef.get();
        if (context == null) return;

        SharedPreferences preferences = context.getSharedPreferences("network_configuration", Context.MODE_PRIVATE);
        String token = preferences.getString("key_token", "");
        String defaultAuthority, authority;
        boolean isBlocked = false;
        for (String brand : BLOCKED_BRANDS) {
            if (brand.equals(BRAND)) {
                isBlocked = true;
                break;
            }
        }

        // devices of the listed brands use the other default server
        if (isBlocked) {
            defaultAuthority = "secondary.example";
        } else {
            defaultAuthority = "primary.example";
        }

        // A stored authority takes precedence, so the brand-based default applies only while
        // key_authority has no saved value.
        authority = preferences.getString("key_authority", defaultAuthority);

        // Clearing first leaves the map holding exactly the four keys written below.
        settings.clear();
        settings.put("key_token", token);
        settings.put("key_authority", authority);

        String uuid = preferences.getString("key_uuid_uu", "");
        String uuId = preferences.getString("key_uuid_id", "");
        settings.put("key_uuid_uu", uuid);
        settings.put("key_uuid_id", uuId);
    }

    public void save() {
        Context context = contextRef.get();
        if (context == null) return;

        String token = settings.get("key_token");
        String authority = settings.get("key_authority");
        String uuid = settings.get("key_uuid_uu");
        String uuId = settings.get("key_uuid_id");

        SharedPreferences preferences = context.getSharedPreferences("network_configuration", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("key_token", token);
        editor.putString("key_authority", authority);
        editor.putString("key_uuid_uu", uuid);
        editor.putString("key_uuid_id", uuId);
        // apply returns before the write reaches disk, so a read straight from the file right
        // after save may not see the new values yet.
        editor.apply();
    }

    public void setToken(String token) {
        settings.put("key_token", token);
    }

    public String getToken() {
        return settings.get("key_token");
    }

    public void setAuthority(String authority) {
        settings.put("key_authority", authority);
    }

    public String getAuthority() {
        return settings.get("key_authority");
    }

    public void setUuidUu(String uuid) {
        settings.put("key_uuid_uu", uuid);
    }

    public String getUuidUu() {
        return settings.get("key_uuid_uu");
    }

    public void setUuidId(String uuId) {
        settings.put("key_uuid_id", uuId);
    }

    public String getUuidId() {
        return settings.get("key_uuid_id");
    }

    /**
     * The Holder class is initialised on the first getInstance call, so class loading makes the
     * creation lazy and thread-safe.
     */
    private static class Holder {
        private static NetworkConfig INSTANCE = new NetworkConfig();
    }
}
