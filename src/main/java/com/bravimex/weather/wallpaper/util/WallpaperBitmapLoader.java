/*
 * Walks an unpacked theme folder depth-first in sorted order and builds an ordered map of the
 * images it finds, reading only each file's bounds. Positions count kept images from 0, so they
 * match the map's iteration order.
 */
package com.bravimex.weather.wallpaper.util;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.bravimex.weather.wallpaper.WallpaperItem;
import com.bravimex.weather.wallpaper.WallpaperThemeData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the images of an unpacked theme package.
 */
public class WallpaperBitmapLoader {

    /**
     * One item per image under filesDir/wallpaper/&lt;theme name&gt;/ (sub-folders included, in
     * name order), keyed by its path inside that folder. The theme's own preview pictures
     * (small_img and big_img, stored in the same folder) and unfinished "temp_" downloads are not
     * items. Null when there is none.
     */
    public static Map<String, WallpaperItem> loadItems(Context context, WallpaperThemeData theme) {
        File folder = new File(new File(context.getFilesDir(), "wallpaper"), theme.getThemeName());
        List<String> previews = new ArrayList<String>();
        // The description and the tags give the preview names, which are compared below with paths
        // relative to the theme folder.
        previews.add(theme.getDescription());
        if (theme.getTags() != null) {
            previews.addAll(theme.getTags());
        }
        List<File> files = new ArrayList<File>();
        listFiles(folder, files);
        Map<String, WallpaperItem> items = new LinkedHashMap<String, WallpaperItem>();
        // Adding the separator lets substring drop the folder and its slash, so a file at
        // sub/a.png is keyed "sub/a.png".
        String root = folder.getPath() + File.separator;
        for (File file : files) {
            String name = file.getPath().substring(root.length());
            // The temp_ test looks only at the file name, in any sub-folder, while the preview
            // test needs the full relative path.
            if (file.getName().startsWith("temp_") || previews.contains(name)) {
                continue;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            // A file that does not decode as an image is skipped and takes no position.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                continue;
            }
            WallpaperItem item = new WallpaperItem();
            item.setPath(file.getPath());
            item.setWidth(options.outWidth);
            item.setHeight(options.outHeight);
            // Read before the put, so the first kept image is 0 and the numbers stay consecutive
            // after skips.
            item.setPosition(items.size());
            items.put(name, item);
        }
        return items.isEmpty() ? null : items;
    }

    private static void listFiles(File folder, List<File> out) {
        File[] files = folder.listFiles();
        // A missing or unreadable folder lists as null and adds nothing.
        if (files == null) {
            return;
        }
        // Files compare by path name, so a folder's contents come at that folder's sorted place.
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                listFiles(file, out);
            } else {
                out.add(file);
            }
        }
    }
}
