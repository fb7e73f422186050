package com.bravimex.weather.wallpaper.callback;

import com.bravimex.weather.wallpaper.WallpaperThemeData;

import java.util.List;

public interface WallpaperListCallback {
    public void onThemesLoaded(List<WallpaperThemeData> themes);
}
