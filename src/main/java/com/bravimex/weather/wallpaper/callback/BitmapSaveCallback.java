package com.bravimex.weather.wallpaper.callback;

import android.graphics.Bitmap;

import com.bravimex.weather.wallpaper.WallpaperImageData;

import java.io.File;

public interface BitmapSaveCallback {
    public void onBitmapSaved(Bitmap bitmap, File file, WallpaperImageData wallpaperImageData);
}
