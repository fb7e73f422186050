/*
 * Wraps one LruCache of bitmaps whose capacity is one eighth of the app's memory class, counted in
 * bytes. The cache field is static, so each new instance replaces the cache shared by all
 * instances; WallpaperImageLoader builds one in its constructor.
 */
package com.bravimex.weather.wallpaper.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

public class ImageMemoryCache {

    private static LruCache<String, Bitmap> lruCache;

    public ImageMemoryCache(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        int maxMemory = activityManager.getMemoryClass();
        // Example: a memory class of 64 MB gives 64*1024*1024/8 = 8,388,608 bytes of capacity.
        int mCacheSize = maxMemory * 1024 * 1024 / 8;

        lruCache = new LruCache<String, Bitmap>(mCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return sizeOfBitmap(key, value);
            }

            protected int sizeOfBitmap(String key, Bitmap value) {
                // Counts bytes per row times rows, the same unit as the capacity.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    // 缓存中读取数据
    public Bitmap getBitmap(String key) {
        if (!TextUtils.isEmpty(key)) {
            Bitmap bitmap;
            synchronized (lruCache) {
                bitmap = lruCache.get(key);
                if (bitmap != null) {
                    // Removing and putting the bitmap again moves it to the most recently used
                    // end.
                    lruCache.remove(key);
                    lruCache.put(key, bitmap);
                    return bitmap;
                } else {
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    // 加入缓存
    public void putBitmap(String key, Bitmap bitmap) {
        // A null bitmap is skipped; a null key would make LruCache.put throw.
        if (bitmap != null) {
            synchronized (lruCache) {
                lruCache.put(key, bitmap);
            }
        }
    }

    public void clear() {
        lruCache.evictAll();
    }
}
