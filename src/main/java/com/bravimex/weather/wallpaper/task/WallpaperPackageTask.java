/*
 * Downloads a theme's zip package, unpacks it and caches its items. Each step writes a status
 * number through setKind and updateThemeStatus: 3 on start, 4 on cancel, 5 on failure, 6 when the
 * download ends, then 7 or 2 after unpacking. Listener calls are posted to the main thread, while
 * unpacking and item loading run on the download thread inside onFinish.
 */
package com.bravimex.weather.wallpaper.task;

import android.content.Context;

import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.wallpaper.WallpaperItem;
import com.bravimex.weather.wallpaper.WallpaperThemeCache;
import com.bravimex.weather.wallpaper.WallpaperThemeData;
import com.bravimex.weather.wallpaper.WallpaperPaths;
import com.bravimex.weather.wallpaper.storage.manager.WallpaperDbManager;
import com.bravimex.weather.wallpaper.download.WallpaperPackageManager;
import com.bravimex.weather.wallpaper.callback.DownloadListener;
import com.bravimex.weather.wallpaper.util.WallpaperArchive;
import com.bravimex.weather.wallpaper.util.WallpaperBitmapLoader;

import java.io.File;
import java.util.Map;

public class WallpaperPackageTask extends DownloadTask {

    private File packageFile;
    private DownloadListener listener;

    private WallpaperThemeData wallpaper;

    public WallpaperPackageTask(Context context, WallpaperThemeData wallpaper, File packageFile, DownloadListener listener) {
        super(context);

        this.wallpaper = wallpaper;
        this.packageFile = packageFile;
        this.listener = listener;
    }

    /**
     * Null is ignored, so a resubmit without a listener keeps the old one.
     */
    public void setListener(DownloadListener listener) {
        if(listener != null) {
            this.listener = listener;
        }
    }

    @Override
    protected String getUrl() {
        return WallpaperPaths.getThemePath(wallpaper);
    }

    @Override
    protected File getDownloadFile() {

        return packageFile;
    }

    @Override
    protected void onProgress(final long downloadSize, final long totalSize) {
        Logger2.log("WallpaperPackageTask", "[onDownloadProgress] : downloadSize = " + downloadSize + " totalSize = " + totalSize);
        if(wallpaper != null) {
            // Bytes so far go to setEndTime and the total to setStartTime.
            wallpaper.setEndTime(downloadSize);
            wallpaper.setStartTime(totalSize);
        }

        // Only partial progress is posted; the report that reaches the total, and every report
        // while the total is 0, sends nothing.
        if(downloadSize < totalSize && listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(downloadSize, totalSize);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        updateStatus(3);

        if(listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                }
            });
        }
    }

    @Override
    protected void onFinish() {
        // Done first, so a request for this theme during unpacking builds a new task instead of
        // reusing this one.
        WallpaperPackageManager.getInstance(context).removeTask(wallpaper);

        updateStatus(6);

        if(listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // finishDownload then reports onComplete or onError for the unpacking.
                    listener.onSuccess(packageFile.getPath());
                }
            });
        }

        // Unpacking runs here on the worker thread after onSuccess is queued. Both go through the
        // same handler, so onSuccess always arrives before onComplete or onError.
        finishDownload();
    }

    @Override
    protected void onCancel() {
        updateStatus(4);

        if(listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPause();
                }
            });
        }
    }

    @Override
    protected void onFail(final String error) {
        updateStatus(5);

        if(listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(error);
                }
            });
        }
    }

    /**
     * Does nothing when the theme data is null.
     */
    private void updateStatus(int status) {
        if(wallpaper != null) {
            wallpaper.setKind(status);
            // Every status change queues a database write of the theme's status.
            WallpaperDbManager.getInstance(context).updateThemeStatus(wallpaper);
        }
    }

    // Unpacks the downloaded archive next to itself, then deletes the archive
    private void finishDownload() {
        if(packageFile != null) {

            final boolean ret = WallpaperArchive.unzip(packageFile.getPath(), packageFile.getParent());
            // The archive is removed even after a failed unzip, so the next attempt downloads it
            // in full.
            if(packageFile.exists()) {
                packageFile.delete();
            }

            if(ret && wallpaper != null) {
                // Items are loaded and cached only after a successful unzip.
                Map<String, WallpaperItem> map = WallpaperBitmapLoader.loadItems(context, wallpaper);
                if(map != null) {
                    WallpaperThemeCache.getInstance(context).putThemeItems(wallpaper, map);
                }
            }

            // The final status is written inside the posted runnable, so with no listener the
            // status stays at 6.
            if(listener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(ret) {
                            updateStatus(7);
                            listener.onComplete();
                        } else {
                            updateStatus(2);
                            listener.onError("");
                        }
                    }
                });
            }
        }
    }

}
