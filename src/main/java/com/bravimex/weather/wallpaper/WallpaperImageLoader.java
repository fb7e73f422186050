/*
 * Serves wallpaper bitmaps from three tiers in order: an in-memory LRU cache, decoded files in app
 * storage, then a background download. File hits are copied into memory before the adapter is
 * called. Misses go to submitDownload, which keeps at most one ImageDownloadTask per key in a
 * static map. When a task saves its bitmap, downloadListener caches it in memory, drops the task
 * from the map and renames the temp file, so the next file lookup finds it. Every step uses one
 * key built from file name and URL.
 */
package com.bravimex.weather.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;

import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.wallpaper.callback.BitmapSaveCallback;
import com.bravimex.weather.wallpaper.callback.DownloadAdapter;
import com.bravimex.weather.wallpaper.cache.ImageFileCache;
import com.bravimex.weather.wallpaper.cache.ImageMemoryCache;
import com.bravimex.weather.wallpaper.download.ExecutorPool;
import com.bravimex.weather.wallpaper.task.ImageDownloadTask;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class WallpaperImageLoader {
    private Context context;
    private ImageMemoryCache memoryCache;
    private ImageFileCache fileCache;
    /**
     * Entries leave only when downloadListener receives a bitmap, so a task that ended without one
     * stays and is resubmitted by submitDownload.
     */
    private static Map<String, ImageDownloadTask> loadingTasks = new LinkedHashMap<String, ImageDownloadTask>();
    private static volatile WallpaperImageLoader instance = null;

    public static WallpaperImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (WallpaperImageLoader.class) {
                if (instance == null) {
                    // Stores the application context so the singleton does not hold on to an
                    // activity.
                    instance = new WallpaperImageLoader(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    WallpaperImageLoader(Context context) {
        this.context = context;
        memoryCache = new ImageMemoryCache(context);
        fileCache = new ImageFileCache();
    }

    public void loadImage(final WallpaperImageData data, final DownloadAdapter adapter) {
        if (data == null) {
            Logger2.log("WallpaperImageLoader", "[loadImage] : data is null");
            return;
        }

        // With file name "spring" and URL "a.jpg" the key is "spring/a.jpg" where the separator is
        // "/".
        final String name = buildKey(data);
        Bitmap bitmap = memoryCache.getBitmap(name);
        if (bitmap == null) {
            bitmap = fileCache.loadBitmap(context, data);
            if (bitmap != null) {
                Logger2.log("WallpaperImageLoader", "[loadImage] : get bitmap from file " + name);
                memoryCache.putBitmap(name, bitmap);
                if (adapter != null) {
                    adapter.onBitmapReady(bitmap, data);
                }
            } else {
                // Nothing is cached, so the adapter goes to the download task instead of being
                // called here.
                submitDownload(data, adapter);
            }
        } else {
            Logger2.log("WallpaperImageLoader", "[loadImage] : get bitmap from memory " + name);
            if (adapter != null) {
                adapter.onBitmapReady(bitmap, data);
            }
        }
    }

    private BitmapSaveCallback downloadListener = new BitmapSaveCallback() {
        @Override
        public void onBitmapSaved(Bitmap bitmap, File imgFile, WallpaperImageData data) {
            Logger2.log("WallpaperImageLoader", "[onDownloadSuccess]");
            // Uses the same monitor as the synchronized submitDownload, so removing a task cannot
            // interleave with submitDownload reading or resubmitting it.
            synchronized (instance) {
                if (bitmap != null && data != null) {
                    final String name = buildKey(data);
                    Logger2.log("WallpaperImageLoader", "[onDownloadSuccess] : name = " + name);
                    memoryCache.putBitmap(name, bitmap);
                    loadingTasks.remove(name);
                    fileCache.renameTempImageFile(context, imgFile, data);
                } else {
                    Logger2.log("WallpaperImageLoader", "[onDownloadSuccess] : data is null");
                }
            }
        }

    };

    private synchronized void submitDownload(WallpaperImageData data, DownloadAdapter adapter) {
        String name = buildKey(data);
        ImageDownloadTask task = loadingTasks.get(name);
        ExecutorService executor = ExecutorPool.getInstance().getTertiaryExecutor();
        // With no task yet, create one that writes to a temp file, submit it and record it under
        // the key.
        if (task == null) {
            File tempImgFile = resolveFile(data);
            task = new ImageDownloadTask(context, data, tempImgFile, adapter, downloadListener);
            task.setFuture(executor.submit(task));
            loadingTasks.put(name, task);
        } else if (task.isRunning()) {
            task.setListener(adapter);
        } else {
            // An idle task is given the adapter and submitted again on the same executor.
            task.setListener(adapter);
            task.setFuture(executor.submit(task));
        }
    }

    private String buildKey(WallpaperImageData data) {
        StringBuilder sb = new StringBuilder();
        sb.append(data.getFileName()).append(File.separator).append(data.getUrl());
        return sb.toString();
    }

    private File resolveFile(WallpaperImageData data) {
        return fileCache.getTempImageFile(context, data);
    }

    public void clearCache() {
        memoryCache.clear();
    }
}
