/*
 * Keeps a process-wide, in-memory view of wallpaper themes: a list plus an id index, the current
 * theme id, per-theme item maps and a list of images. loadThemes fills the list and index through
 * a callback from the database manager, so getThemes and getThemeById return null until that
 * callback has run. Item maps are loaded lazily by getThemeItems through WallpaperBitmapLoader and
 * then kept per theme id. addTheme, updateTheme and setThemeKind are synchronized on the instance;
 * the load callback and the getters are not.
 */
package com.bravimex.weather.wallpaper;

import android.content.Context;

import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.wallpaper.callback.WallpaperListCallback;
import com.bravimex.weather.wallpaper.storage.manager.WallpaperDbManager;
import com.bravimex.weather.wallpaper.util.WallpaperBitmapLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WallpaperThemeCache {
    private Context context;
    private static WallpaperThemeCache instance;
    private Map<Integer, WallpaperThemeData> themesById;
    private Map<Integer, Map<String, WallpaperItem>> itemsByThemeId;
    private List<WallpaperThemeData> wallpaperThemes;
    private List<WallpaperImageData> wallpaperImages;
    /**
     * -1 means no current theme, and getCurrentTheme then returns null.
     */
    private int currentThemeId = -1;

    private WallpaperThemeCache(Context context) {
        this.context = context.getApplicationContext();
        themesById = new HashMap<Integer, WallpaperThemeData>();
        itemsByThemeId = new HashMap<Integer, Map<String, WallpaperItem>>();
    }

    public static synchronized WallpaperThemeCache getInstance(Context context) {
        if (instance == null) {
            instance = new WallpaperThemeCache(context);
        }

        return instance;
    }

    public void loadThemes() {
        WallpaperDbManager.getInstance(context).loadThemes(new WallpaperListCallback() {

            @Override
            public void onThemesLoaded(List<WallpaperThemeData> themes) {
                // A null or empty result leaves the earlier list, index and current id untouched.
                if (themes != null && themes.size() > 0) {
                    // The received list itself becomes the cache list, and addTheme later appends
                    // to that same list.
                    wallpaperThemes = themes;
                    // If several themes match, the last one in list order becomes current.
                    for (WallpaperThemeData theme : themes) {
                        // kind 8 marks the currently selected theme
                        if (theme.getKind() == 8) {
                            currentThemeId = theme.getId();
                        }
                        // The index is only added to and never cleared, so themes missing from a
                        // later load keep their old entries.
                        themesById.put(theme.getId(), theme);
                    }
                }
            }
        });
    }


    public List<WallpaperThemeData> getThemes() {
        return wallpaperThemes;
    }

    public WallpaperThemeData getThemeById(int id) {
        return themesById.get(id);
    }

    public synchronized void addTheme(WallpaperThemeData theme) {
        if (theme != null) {
            if (wallpaperThemes == null) {
                wallpaperThemes = new ArrayList<WallpaperThemeData>();
            }
            // There is no duplicate check: adding an id already present appends a second list
            // entry while the index points at the new object.
            wallpaperThemes.add(theme);
            themesById.put(theme.getId(), theme);
        }
    }

    public synchronized void updateTheme(WallpaperThemeData theme) {
        if (theme != null) {
            WallpaperThemeData oldTheme = themesById.get(theme.getId());
            if (oldTheme != null) {
                // Updates the cached object in place, so holders of that object see the new
                // values; id, kind, start and end time are not copied.
                copyThemeFields(oldTheme, theme);
            } else {
                Logger2.log("WallpaperThemeDataCache", "[updateWallpaperThemeData] : no old wallpaperThemeData");
            }
        }
    }

    public synchronized void setThemeKind(int id, int kind) {
        WallpaperThemeData theme = themesById.get(id);
        if (theme != null) {
            theme.setKind(kind);
        }
    }

    private void copyThemeFields(WallpaperThemeData target, WallpaperThemeData source) {
        if (target != null && source != null) {
            target.setThemeName(source.getThemeName());
            target.setFolder(source.getFolder());
            target.setDescription(source.getDescription());
            target.setTags(source.getTags());
            target.setFileName(source.getFileName());
            target.setOrderIndex(source.getOrderIndex());
        }
    }

    public void setCurrentTheme(WallpaperThemeData theme) {
        if (theme != null) {
            currentThemeId = theme.getId();
        }
    }

    public WallpaperThemeData getCurrentTheme() {
        return currentThemeId != -1 ? themesById.get(currentThemeId) : null;
    }

    public void putThemeItems(WallpaperThemeData theme, Map<String, WallpaperItem> items) {
        // Empty maps are not stored, so a theme with no items is looked up again on every
        // getThemeItems call.
        if (theme != null && items != null && items.size() > 0) {
            itemsByThemeId.put(theme.getId(), items);
        }
    }

    public Map<String, WallpaperItem> getThemeItems(Context context, WallpaperThemeData theme) {
        if (context != null && theme != null) {
            Map<String, WallpaperItem> items = itemsByThemeId.get(theme.getId());
            if (items != null && items.size() > 0) {
                return items;
            } else {
                // Uses the stored application context; the context argument is only checked for
                // null.
                items = WallpaperBitmapLoader.loadItems(this.context, theme);
                if (items != null && items.size() > 0) {
                    putThemeItems(theme, items);
                    return items;
                }
            }
        }

        return null;
    }

    public void setImages(List<WallpaperImageData> images) {
        wallpaperImages = images;
    }

    public List<WallpaperImageData> getImages() {
        return wallpaperImages;
    }

}
