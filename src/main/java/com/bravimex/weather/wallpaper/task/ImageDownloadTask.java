/*
 * Downloads one wallpaper image into a given file and decodes it into a Bitmap. Progress is
 * written into the WallpaperImageData and reported to the listener on the worker thread. Once the
 * download is done, the bitmap goes to the listener on the main thread and to the save callback on
 * the worker thread. Cancels do nothing here and failures are only logged.
 */
package com.bravimex.weather.wallpaper.task;

import android.content.Context;
import android.graphics.Bitmap;

import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.wallpaper.WallpaperImageData;
import com.bravimex.weather.wallpaper.WallpaperPaths;
import com.bravimex.weather.wallpaper.callback.BitmapSaveCallback;
import com.bravimex.weather.wallpaper.callback.DownloadAdapter;
import com.bravimex.weather.wallpaper.util.WallpaperBitmapDecoder;

import java.io.File;

public class ImageDownloadTask extends DownloadTask {

    private WallpaperImageData wallpaper;
    private File file;
    private DownloadAdapter listener;
    private BitmapSaveCallback callback;

    public ImageDownloadTask(Context context, WallpaperImageData wallpaper, File file, DownloadAdapter listener, BitmapSaveCallback callback) {
        super(context);

        this.wallpaper = wallpaper;
        this.file = file;
        this.listener = listener;
        this.callback = callback;
    }

    /**
     * Null is ignored, so the current listener stays.
     */
    public void setListener(DownloadAdapter listener) {
        if(listener != null) {
            this.listener = listener;
        }
    }

    @Override
    protected String getUrl() {
        return WallpaperPaths.getImagePath(wallpaper);
    }

    @Override
    protected File getDownloadFile() {
        return file;
    }

    @Override
    protected void onProgress(long length, long total) {
        // Bytes so far go to setTimestamp and the total to setSize; onDownloadDone then runs on
        // every progress report, on the worker thread.
        if(wallpaper != null) {
            wallpaper.setTimestamp(length);
            wallpaper.setSize(total);
        }

        if(listener != null) {
            listener.onDownloadDone(wallpaper);
        }
    }

    @Override
    protected void onStart() {
        if(wallpaper != null) {
            Logger2.log("ImageDownloadTask", "[onDownloadStart]: " + describe(wallpaper));
        }

    }

    @Override
    protected void onFinish() {
        Logger2.log("ImageDownloadTask", "[onDownloadFinish]");
        if(file != null && wallpaper != null) {
            Logger2.log("ImageDownloadTask", "[onDownloadFinish]: " + describe(wallpaper));
            // Decoding runs on the download thread, and a null bitmap skips both the listener and
            // the callback.
            final Bitmap bitmap = WallpaperBitmapDecoder.decode(context, file.getAbsolutePath(), wallpaper);

            if(bitmap != null) {
                if(listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onBitmapReady(bitmap, wallpaper);
                        }
                    });
                }

                // The callback is not posted, so it may run before the listener receives the
                // bitmap.
                if(callback != null) {
                    callback.onBitmapSaved(bitmap, file, wallpaper);
                }

            } else {
                Logger2.log("ImageDownloadTask", "[onDownloadFinish] : bitmap is null");
            }
        } else {
            Logger2.log("ImageDownloadTask", "[onDownloadFinish] : download file is null");
        }
    }

    @Override
    protected void onCancel() {

    }

    @Override
    protected void onFail(String error) {
        Logger2.log("ImageDownloadTask", "[onDownloadFail] : " + error);
        if(wallpaper != null) {
            Logger2.log("ImageDownloadTask", "[onDownloadFail]: " + describe(wallpaper));
        }
    }

    private String describe(WallpaperImageData wallpaper) {
        // Joins the file name and URL with the platform path separator, for use in log lines.
        return wallpaper.getFileName() + File.separator + wallpaper.getUrl();
    }

}
