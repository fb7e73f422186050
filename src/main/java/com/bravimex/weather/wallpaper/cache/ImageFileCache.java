/*
 * Maps wallpaper images and theme packages to files under the app's private files directory,
 * inside a "wallpaper" folder with one subfolder per image file name or theme name. An image
 * download is written to a "temp_"-prefixed file, and renameTempImageFile then moves it to the URL
 * name, the only name loadBitmap looks for, so a file still being written is not picked up as a
 * cached image. Folders are created only by the two methods that hand out files to write.
 */
package com.bravimex.weather.wallpaper.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.wallpaper.WallpaperImageData;
import com.bravimex.weather.wallpaper.WallpaperThemeData;
import com.bravimex.weather.wallpaper.util.WallpaperBitmapDecoder;

import java.io.File;

public class ImageFileCache {

    // 读取缓存的图像
    public Bitmap loadBitmap(Context context, WallpaperImageData data) {
        if (context != null && data != null) {
            String filesDir = context.getFilesDir().getAbsolutePath();
            File fileParent = new File(filesDir, "wallpaper");
            File fileThemeFolder = new File(fileParent, data.getFileName());
            File file = new File(fileThemeFolder, data.getUrl());
            // A missing file returns null, which WallpaperImageLoader treats as a miss and answers
            // with a download.
            if (file.exists()) {
                return WallpaperBitmapDecoder.decode(context, file.getAbsolutePath(), data);
            }
        }

        return null;
    }

    //下载中的临时文件
    public File getTempImageFile(Context context, WallpaperImageData data) {
        File imgFile = null;
        if (context != null && data != null) {
            Logger2.log("ImageFileCache", "[getWallpaperFileOutputStream]"
                    + " themeName = " + data.getFileName()
                    + " fileName = " + data.getUrl());
            String filesDir = context.getFilesDir().getAbsolutePath();
            File fileParent = new File(filesDir, "wallpaper");
            File fileThemeFolder = new File(fileParent, data.getFileName());
            if (!fileThemeFolder.exists()) {
                // Creates the folder so the download can open the temp file without failing on a
                // missing parent directory.
                fileThemeFolder.mkdirs();
            }
            imgFile = new File(fileThemeFolder, "temp_" + data.getUrl());
        }
        return imgFile;
    }

    public void renameTempImageFile(Context context, File imgFile, WallpaperImageData data) {
        if (context != null && imgFile != null && data != null) {
            Logger2.log("ImageFileCache", "[renameTempWallpaperFile] :"
                    + " themeName = " + data.getFileName()
                    + " imageName = " + data.getUrl());
            String filesDir = context.getFilesDir().getAbsolutePath();
            File fileParent = new File(filesDir, "wallpaper");
            File fileThemeFolder = new File(fileParent, data.getFileName());
            File newImgFile = new File(fileThemeFolder, data.getUrl());
            // File.renameTo returns false instead of throwing; the result is only logged, so after
            // a failed rename the temp file remains and loadBitmap still finds nothing.
            boolean ok = imgFile.renameTo(newImgFile);
            Logger2.log("ImageFileCache", "[renameTempWallpaperFile] : ret = " + ok);
        }
    }

    public File getTempPackageDownloadFile(Context context, WallpaperThemeData theme) {
        File file = null;
        if (context != null && theme != null) {
            String themeName = theme.getThemeName();
            String imageName = theme.getFileName();
            Logger2.log("ImageFileCache", "[getTempWallpaperPackageDownloadFile]"
                    + " themeName = " + themeName
                    + " fileName = " + imageName);
            String filesDir = context.getFilesDir().getAbsolutePath();
            File fileParent = new File(filesDir, "wallpaper");
            // Unlike images, packages use the theme name as the folder and write straight to the
            // file name, with no temp prefix or rename.
            File fileThemeFolder = new File(fileParent, themeName);
            if (!fileThemeFolder.exists()) {
                fileThemeFolder.mkdirs();
            }
            file = new File(fileThemeFolder, imageName);
        }
        return file;
    }
}
