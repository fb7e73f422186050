/*
 * Decodes an image file in two passes: first only its size, then its pixels, using a power-of-two
 * sample size chosen from the size that data asks for.
 */
package com.bravimex.weather.wallpaper.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravimex.weather.wallpaper.WallpaperImageData;

/**
 * Decodes a stored wallpaper image no larger than it needs to be for the size the data asks for.
 */
public class WallpaperBitmapDecoder {

    /**
     * Halves the image while it stays at least data's width and height (when both are set); null
     * when the file is no image.
     */
    public static Bitmap decode(Context context, String path, WallpaperImageData data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file the decoder cannot read leaves the bounds unset.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        if (data != null && data.getWidth() > 0 && data.getHeight() > 0) {
            // For a 4320 x 7680 file with 1080 x 1920 wanted: the halves (2160 x 3840) fit and the
            // quarters (1080 x 1920) fit, but the eighths are 540 wide, which is too narrow, so
            // the sample size is 4. Without a usable size in data, the full size is decoded.
            while (options.outWidth / (sampleSize * 2) >= data.getWidth()
                    && options.outHeight / (sampleSize * 2) >= data.getHeight()) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
