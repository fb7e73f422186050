/*
 * Extracts a theme package zip into a folder one entry at a time through one shared buffer. It
 * reports success as a boolean instead of throwing.
 */
package com.bravimex.weather.wallpaper.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a theme package.
 */
public class WallpaperArchive {

    /**
     * Extracts every entry of the zip file into destDir, keeping the entries' folders; false on any
     * error, or when an entry would land outside destDir.
     */
    public static boolean unzip(String zipPath, String destDir) {
        ZipInputStream zip = null;
        try {
            // The trailing separator makes the prefix test exact, so a destination of /x/theme
            // does not accept /x/theme2/a.png.
            String root = new File(destDir).getCanonicalPath() + File.separator;
            zip = new ZipInputStream(new FileInputStream(zipPath));
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                // Canonical paths resolve ".." and links, so an entry such as ../a.png is caught
                // here. The method stops at once, and entries already written stay on disk.
                if (!out.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A zip can list files without separate entries for their folders, so the parent
                // folder is created for each file.
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    // read returns -1 at the end of the current entry, not at the end of the whole
                    // zip; getNextEntry then moves on to the next entry.
                    while ((n = zip.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes the zip on every path, including the early false return.
            close(zip);
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
