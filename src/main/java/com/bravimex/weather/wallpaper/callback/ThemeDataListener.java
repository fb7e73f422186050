package com.bravimex.weather.wallpaper.callback;

import com.bravimex.weather.wallpaper.WallpaperThemeData;

import java.util.List;

public interface ThemeDataListener {
    public void onThemesLoaded(List<WallpaperThemeData> themeDatas);
    public void onThemesChanged(boolean changed);
}
