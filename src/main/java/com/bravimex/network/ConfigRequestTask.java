/*
 * Fetches a device-specific configuration on a background thread in two requests. loadConfigMap
 * downloads a config.json index under the package name and keys each kept entry by region, brand
 * and model. selectConfig picks the most specific url, falling back to "default", and
 * requestInBackground fetches that url with the android id attached. parseResponse returns the
 * "data" array as text and stores a gray-rollout flag, while the inherited responseCode becomes
 * 404 when nothing matches and 204 when the final body can't be parsed.
 */
package com.bravimex.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

import com.bravimex.config.BaseConfigLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigRequestTask extends NetworkRequestTask {

    private Context context;
    private String baseUrl;
    private String regionCode;
    private String channel;
    /**
     * channel and model are set in requestInBackground before selectConfig builds lookup keys from
     * them.
     */
    private String model;
    private String androidId;

    public ConfigRequestTask(Context context, String baseUrl, String regionCode, Callback callback) {
        // The url is unknown until selectConfig runs, so the parent starts with null.
        super(null, callback);
        this.context = context;
        this.baseUrl = baseUrl;
        this.regionCode = regionCode;
    }

    @Override
    protected String requestInBackground(Void... params) {
        String retData = "";
        this.channel = normalize(BaseConfigLoader.getBrand());
        this.model = normalize(Build.MODEL);
        // This is null when the index is empty or has no match; no second request is then made and
        // "" is returned.
        url = selectConfig();

        Log.i("NetworkConfigs", "ConfigRequestTask, mUrl:" + url);

        if (url != null) {
            String data = httpRequest(url, getAndroidId());
            if (responseCode == 200) {
                retData = parseResponse(data);
                // parseResponse returns null for malformed JSON or a missing "data" array, and 204
                // lets callers tell this apart from success.
                if (retData == null) {
                    responseCode = 204;
                }
            }
        }

        Log.i("NetworkConfigs", "ConfigRequestTask, retData:" + retData);
        return retData;
    }

    @Override
    protected String parseResponse(String result) {
        String data = null;
        // 100 is used when "gray_ratio" is absent, and saveGrayRatio stores false for it.
        int grayValue = 100;
        try {
            JSONObject jsonObj = new JSONObject(result);
            data = jsonObj.getJSONArray("data").toString();
            if (jsonObj.has("gray_ratio")) {
                grayValue = jsonObj.getInt("gray_ratio");
            }
            if (!TextUtils.isEmpty(data)) {
                saveGrayRatio(grayValue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    private String normalize(String input) {
        // For example " abc x1 " becomes "ABC_X1"; Locale.ENGLISH keeps the uppercasing the same
        // under every device locale.
        return input.trim().toUpperCase(Locale.ENGLISH).replace(' ', '_');
    }

    /** Picks the most specific config url, falling back to "default" for region, brand and model. */
    private String selectConfig() {
        HashMap<String, String> configs = loadConfigMap();
        // The loop order sets priority: region first, then brand, then model. With region US,
        // brand ABC and model X1, the keys tried are USABCX1, USABCdefault, USdefaultX1 and
        // USdefaultdefault, then the same four with default as the region.
        String[] regions = {regionCode, "default"};
        String[] channels = {channel, "default"};
        String[] models = {model, "default"};
        String config = null;
        // An empty map returns null without touching responseCode, which keeps the status from
        // loadConfigMap's request.
        if (configs.size() > 0) {
            for (String region : regions) {
                if (config != null) {
                    break;
                }
                for (String ch : channels) {
                    if (config != null) {
                        break;
                    }
                    for (String m : models) {
                        config = configs.get(region + ch + m);
                        if (config != null) {
                            break;
                        }
                    }
                }
            }

            if (config == null) {
                // Set to 404 only when entries exist but none match, which isNotFound then
                // reports.
                responseCode = 404;
            }
        }
        return config;
    }

    private HashMap<String, String> loadConfigMap() {
        HashMap<String, String> configs = new HashMap<>();
        boolean useUnversioned = BaseConfigLoader.useUnversionedConfig();
        StringBuilder configUrl = new StringBuilder(baseUrl);
        if (BaseConfigLoader.debugEnabled) {
            configUrl.append("/").append("debug");
        } else {
            configUrl.append("/").append("config");
        }
        configUrl.append("/").append(context.getPackageName());
        configUrl.append("/").append("config.json");
        String response = httpRequest(configUrl.toString(), getAndroidId());
        if (responseCode == 200) {
            if (response != null) {
                try {
                    JSONArray configArray = new JSONObject(response).getJSONArray("data");
                    for (int i = 0; i < configArray.length(); i++) {
                        JSONObject config = configArray.getJSONObject(i);
                        // Entries without a "v" field are unversioned; useUnversioned keeps only
                        // those, and otherwise only versioned entries are kept. A later entry with
                        // the same key overwrites an earlier one.
                        boolean isV1 = !config.has("v");
                        // A missing r, b, m or u throws, which ends the loop but keeps the entries
                        // already added.
                        String key = config.getString("r") + config.getString("b") + config.getString("m");
                        String value = config.getString("u");
                        if (useUnversioned) {
                            if (isV1) {
                                configs.put(key, value);
                            }
                        } else {
                            if (!isV1) {
                                configs.put(key, value);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return configs;
    }

    private void saveGrayRatio(int grayvalue) {
        long uuid = BaseConfigLoader.getUUID(context);
        // For uuid 12345 and ratio 50, 12345 % 100 is 45, which is at most 50, so the flag is
        // true; a ratio of 100 gives false.
        boolean isUseGrayValue = grayvalue == 100 ? false : uuid % 100 <= grayvalue;
        SharedPreferences.Editor mSpEditor = context.getSharedPreferences("networkConfigs", Context.MODE_PRIVATE).edit();
        mSpEditor.putBoolean("is_use_gray_value", isUseGrayValue);
        // commit writes synchronously, and this path runs on the task's background thread.
        mSpEditor.commit();
    }

    private String getAndroidId() {
        // The id is cached after the first non-null lookup; a null result is looked up again on
        // the next call.
        if (androidId == null) {
            androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }
}
