/*
 * Starts, resumes and cancels theme-package downloads, keeping one WallpaperPackageTask per theme
 * id in a static map. downloadThemePackage submits a new task to the download pool, swaps the
 * listener of a running one, or resubmits a stopped one. cancelDownloadThemePackage forwards to
 * the task's cancel. The task calls removeTask when its download ends, so the next request for
 * that theme builds a new task.
 */
package com.bravimex.weather.wallpaper.download;

import android.content.Context;

import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.wallpaper.WallpaperThemeData;
import com.bravimex.weather.wallpaper.cache.ImageFileCache;
import com.bravimex.weather.wallpaper.callback.DownloadListener;
import com.bravimex.weather.wallpaper.task.WallpaperPackageTask;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class WallpaperPackageManager {

    private static volatile WallpaperPackageManager instance = null;

    private Context context;
    private ImageFileCache pathResolver;
    /**
     * Entries outlive a cancel or a failure, so a resubmit reuses the same task and its partly
     * written file.
     */
    private static Map<Integer, WallpaperPackageTask> taskMap = new LinkedHashMap<>();

    public static WallpaperPackageManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WallpaperPackageManager.class) {
                if (instance == null) {
                    // The application context is kept so that the singleton holds no Activity.
                    instance = new WallpaperPackageManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    WallpaperPackageManager(Context context) {
        this.context = context;
        pathResolver = new ImageFileCache();

    }

    public void downloadThemePackage(WallpaperThemeData data, DownloadListener listener) {
        if(data == null) {
            Logger2.log("WallpaperPackageManager", "[downloadThemePackage] : data is null");
            return;
        }

        Logger2.log("WallpaperPackageManager", "[downloadThemePackage] : themeName = " + data.getThemeName() + " packageName = " + data.getFileName());

        WallpaperPackageTask task = taskMap.get(data.getId());
        ExecutorService executor = ExecutorPool.getInstance().getDownloadExecutor();
        if(task == null) {
            // If a partial file already sits at this path, DownloadTask resumes from it.
            File destFile = pathResolver.getTempPackageDownloadFile(context, data);
            task = new WallpaperPackageTask(context, data, destFile, listener);
            // The task keeps its Future so that isRunning and cancel can tell whether it is still
            // pending.
            task.setFuture(executor.submit(task));
            taskMap.put(data.getId(), task);

        } else if(task.isRunning()){
            // The download continues and only the listener is replaced; a null listener leaves the
            // old one in place.
            task.setListener(listener);
        } else {
            // Stopped after a cancel or failure, the same task is submitted again and resumes its
            // partial file.
            task.setListener(listener);
            task.setFuture(executor.submit(task));
        }
    }

    public void cancelDownloadThemePackage(WallpaperThemeData data) {
        if(data == null) {
            Logger2.log("WallpaperPackageManager", "[cancelDownloadThemePackage] : data is null");
            return;
        }

        Logger2.log("WallpaperPackageManager", "[cancelDownloadThemePackage] : themeName = " + data.getThemeName() + " packageName = " + data.getFileName());
        WallpaperPackageTask task = taskMap.get(data.getId());
        if(task != null) {
            task.cancel();
        }
    }

    public void removeTask(WallpaperThemeData data) {
        if(data == null) {
            return;
        }

        // Called from the download thread when a download ends.
        synchronized (instance) {
            taskMap.remove(data.getId());
        }

    }

}
