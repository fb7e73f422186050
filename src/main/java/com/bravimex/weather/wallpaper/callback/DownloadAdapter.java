package com.bravimex.weather.wallpaper.callback;

import android.graphics.Bitmap;

import com.bravimex.weather.wallpaper.WallpaperImageData;

public class DownloadAdapter {
    public void onDownloadDone(WallpaperImageData wallpaperImageData) {}
    public void onBitmapReady(Bitmap bitmap, WallpaperImageData wallpaperImageData){}
}
