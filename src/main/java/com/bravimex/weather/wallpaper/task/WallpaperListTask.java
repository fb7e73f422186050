/*
 * Fetches the wallpaper theme list as JSON and maps it into WallpaperThemeData objects for a
 * ThemeDataListener. The URL depends on the config's debug flag. onSuccess reads a shared prefix
 * and a theme array, maps each entry, and calls onThemesLoaded once with the whole list. A missing
 * prefix, an empty array or a JSONException ends it without a callback.
 */
package com.bravimex.weather.wallpaper.task;

import android.text.TextUtils;

import com.bravimex.weather.config.AppConfig;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.wallpaper.WallpaperThemeData;
import com.bravimex.weather.wallpaper.callback.ThemeDataListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperListTask extends RequestTask {

    private ThemeDataListener listener;

    private AppConfig config;

    public WallpaperListTask(ThemeDataListener listener, AppConfig config) {
        this.listener = listener;
        this.config = config;
    }

    @Override
    public String getUrl() {
        // A null config selects the non-debug URL.
        String url = (config != null && config.isDebug()) ? "https://cdn.vendor.example/weather-wallpaper/debug/wallpaper.json" : "https://cdn.vendor.example/weather-wallpaper/wallpaper.json";

        return url;
    }

    @Override
    public void onSuccess(String response) {
        Logger2.log("WallpaperJsonTask", "[onSuccess] : " + response);
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // optString returns an empty string for a missing key, so a missing prefix stops
                // parsing here.
                String prefix = jsonObject.optString("prefix");
                if (TextUtils.isEmpty(prefix)) {
                    Logger2.log("WallpaperJsonTask", "prefix is null");
                    return;
                }

                JSONArray jsonArray = jsonObject.optJSONArray("theme");
                if(jsonArray == null || jsonArray.length() <= 0) {
                    return;
                }

                List<WallpaperThemeData> dataList = new ArrayList<>();
                for(int i=0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.optJSONObject(i);

                    WallpaperThemeData wallpaperData = new WallpaperThemeData();
                    // Fields map as follows: id to setId, name to setThemeName, the shared prefix
                    // to setFolder, small_img to setDescription, each big_img string to the tag
                    // list, zip to setFileName and version to setOrderIndex. Missing numbers
                    // become 0 and missing strings become empty.
                    wallpaperData.setId(item.optInt("id"));
                    wallpaperData.setThemeName(item.optString("name"));
                    wallpaperData.setFolder(prefix);
                    wallpaperData.setDescription(item.optString("small_img"));

                    JSONArray tags = item.optJSONArray("big_img");
                    // setTags is called only when big_img is a non-empty array.
                    if(tags != null && tags.length() > 0) {
                        List<String> tagList = new ArrayList<>();
                        for(int j=0; j < tags.length(); j++) {
                            tagList.add(tags.optString(j));
                        }

                        wallpaperData.setTags(tagList);
                    }

                    wallpaperData.setFileName(item.optString("zip"));
                    wallpaperData.setOrderIndex(item.optInt("version"));

                    dataList.add(wallpaperData);
                }

                if(dataList != null && dataList.size() > 0 && listener != null) {
                    // Runs on the request pool thread, not the main thread.
                    listener.onThemesLoaded(dataList);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFail(String error) {
        Logger2.log("WallpaperJsonTask", "[onFail] : " + error);
    }
}
