package com.bravimex.weather.wallpaper.storage.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.wallpaper.WallpaperThemeCache;
import com.bravimex.weather.wallpaper.WallpaperThemeData;
import com.bravimex.weather.wallpaper.callback.ThemeDataListener;
import com.bravimex.weather.wallpaper.callback.WallpaperListCallback;
import com.bravimex.weather.wallpaper.storage.DbTask;
import com.bravimex.weather.wallpaper.database.WallpaperTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WallpaperDbManager extends BaseDatabaseManager {
    private static WallpaperDbManager instance;
    private Context context;

    public static synchronized WallpaperDbManager getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new WallpaperDbManager(context.getApplicationContext());
        }
        return instance;
    }

    private WallpaperDbManager(Context context) {
        super(context);
        this.context = context;
        insertDefaultTheme();
    }

    public synchronized void addThemes(@NonNull List<WallpaperThemeData> themes, ThemeDataListener listener) {
        Logger2.log("WallpaperDbManager", "[addWallpaperThemeData]");
        submitTask(new SyncThemesTask(themes, listener));
    }

    // Carries the stored status over to the incoming theme; returns whether the theme should be updated
    private boolean copyThemeFields(WallpaperThemeData from, WallpaperThemeData to) {
        if (from != null && to != null) {
            if (from.getFileName().equals(to.getFileName())) {
                to.setKind(from.getKind());
                return true;
            }

            if (from.getKind() == 1 || from.getKind() == 2) {
                to.setKind(from.getKind());
                return true;
            }
        }
        return false;
    }

    private void insertDefaultTheme() {
        Logger2.log("WallpaperDbManager", "[addDefaultWallpaperThemeData]");
        submitTask(new InsertDefaultTask());
    }

    private WallpaperThemeData createDefaultTheme() {
        WallpaperThemeData theme = new WallpaperThemeData();
        theme.setId(0);
        theme.setThemeName("default");
        // status 8 marks the selected theme
        theme.setKind(8);
        return theme;
    }

    public void loadThemes(WallpaperListCallback callback) {
        Logger2.log("WallpaperDbManager", "[getWallpaperThemeData]");
        submitTask(new QueryThemesTask(callback));
    }

    public void updateThemeStatus(WallpaperThemeData theme) {
        Logger2.log("WallpaperDbManager", "[updateWallpaperThemeStatus]");
        if (theme != null) {
            submitTask(new UpdateStatusTask(theme));
        }
    }

    public void selectTheme(WallpaperThemeData theme) {
        Logger2.log("WallpaperDbManager", "[setWallpaperThemeSelect]");
        if (theme != null) {
            Logger2.log("WallpaperDbManager", "[setWallpaperThemeSelect] : themeName = " + theme.getThemeName());
            theme.setKind(8);
            WallpaperThemeCache.getInstance(context).setCurrentTheme(theme);
            submitTask(new SelectThemeTask(theme));
        }
    }

    private List<WallpaperThemeData> queryAllThemes() {
        Logger2.log("WallpaperDbManager", "[queryWallpaperThemeData]");
        if (database != null) {
            Cursor cursor = null;
            try {
                cursor = database.query("WallpaperData", WallpaperTable.columns,
                        null, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    List<WallpaperThemeData> themes = new ArrayList<>();
                    do {
                        WallpaperThemeData theme = readTheme(cursor);
                        themes.add(theme);
                    } while (cursor.moveToNext());
                    Logger2.log("WallpaperDbManager", "[queryWallpaperThemeData] size = " + themes.size());
                    return themes;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    private WallpaperThemeData queryThemeById(int themeId) {
        if (database != null) {
            Cursor cursor = null;
            try {
                cursor = database.query("WallpaperData", WallpaperTable.columns,
                        "theme_id=?", new String[]{String.valueOf(themeId)}, null, null, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    return readTheme(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    private WallpaperThemeData querySelectedTheme() {
        if (database != null) {
            Cursor cursor = null;
            try {
                cursor = database.query("WallpaperData", WallpaperTable.columns,
                        "status=?", new String[]{String.valueOf(8)}, null, null, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    return readTheme(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    private synchronized void insertTheme(WallpaperThemeData theme, boolean updateCache) {
        if (database != null) {
            long rowId = database.insert("WallpaperData", null, themeToValues(theme));
            if (rowId > 0) {
                Logger2.log("WallpaperDbManager", "[insertWallpaperThemeData] : success");
                if (updateCache) {
                    WallpaperThemeCache.getInstance(context).addTheme(theme);
                }
            } else {
                Logger2.log("WallpaperDbManager", "[insertWallpaperThemeData] : fail");
            }
        }
    }

    private void updateTheme(WallpaperThemeData theme, boolean updateCache) {
        if (database != null) {
            database.update("WallpaperData", themeToValues(theme), "theme_id=?",
                    new String[]{String.valueOf(theme.getId())});
            if (updateCache) {
                WallpaperThemeCache.getInstance(context).updateTheme(theme);
            }
        }
    }

    private ContentValues themeToValues(WallpaperThemeData themeData) {
        ContentValues values = new ContentValues();
        values.put("theme_id", themeData.getId());
        values.put("name", themeData.getThemeName());
        values.put("path", themeData.getFolder());
        values.put("status", themeData.getKind());
        values.put("small_img", themeData.getDescription());
        if (themeData.getTags() != null && themeData.getTags().size() > 0) {
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < themeData.getTags().size(); i++) {
                sb.append(themeData.getTags().get(i));
                if (i < themeData.getTags().size() - 1) {
                    sb.append(";");
                }
            }
            values.put("big_img", sb.toString());
        }
        values.put("zip", themeData.getFileName());
        values.put("zip_size", themeData.getStartTime());
        values.put("zip_download_size", themeData.getEndTime());
        values.put("version", themeData.getOrderIndex());
        return values;
    }

    private ContentValues statusToValues(WallpaperThemeData themeData) {
        ContentValues values = new ContentValues();
        values.put("status", themeData.getKind());
        return values;
    }

    private WallpaperThemeData readTheme(Cursor cursor) {
        WallpaperThemeData themeData = new WallpaperThemeData();
        themeData.setId(cursor.getInt(cursor.getColumnIndex("theme_id")));
        themeData.setThemeName(cursor.getString(cursor.getColumnIndex("name")));
        themeData.setFolder(cursor.getString(cursor.getColumnIndex("path")));
        themeData.setKind(cursor.getInt(cursor.getColumnIndex("status")));
        themeData.setDescription(cursor.getString(cursor.getColumnIndex("small_img")));

        String tags = cursor.getString(cursor.getColumnIndex("big_img"));
        if (!TextUtils.isEmpty(tags)) {
            List<String> tagList = new ArrayList<>();
            String[] mTags = tags.split(";");

            for (String tag : mTags) {
                tagList.add(tag);
            }

            themeData.setTags(tagList);
        }

        themeData.setFileName(cursor.getString(cursor.getColumnIndex("zip")));
        themeData.setStartTime(cursor.getLong(cursor.getColumnIndex("zip_size")));
        themeData.setEndTime(cursor.getLong(cursor.getColumnIndex("zip_download_size")));
        themeData.setOrderIndex(cursor.getInt(cursor.getColumnIndex("version")));
        return themeData;
    }

    private class SyncThemesTask implements DbTask {
        List<WallpaperThemeData> themes;
        ThemeDataListener listener;

        SyncThemesTask(List<WallpaperThemeData> themes, ThemeDataListener listener) {
            this.themes = themes;
            this.listener = listener;
        }

        @Override
        public void run() {
            List<WallpaperThemeData> existingThemes = queryAllThemes();
            boolean changed = false;

            if (existingThemes == null || existingThemes.size() <= 0) {
                insertTheme(createDefaultTheme(), true);
                for (WallpaperThemeData theme : themes) {
                    theme.setKind(2);
                    insertTheme(theme, true);
                    changed = true;
                }
            } else {
                Map<Integer, WallpaperThemeData> themeMap = new HashMap<>();
                for (WallpaperThemeData theme : existingThemes) {
                    themeMap.put(theme.getId(), theme);
                }

                for (WallpaperThemeData theme : themes) {
                    if (themeMap.get(theme.getId()) == null) {
                        theme.setKind(2);
                        insertTheme(theme, true);
                        changed = true;
                    } else {
                        WallpaperThemeData existingTheme = themeMap.get(theme.getId());
                        if (existingTheme.getOrderIndex() < theme.getOrderIndex()) {
                            if (copyThemeFields(existingTheme, theme)) {
                                updateTheme(theme, true);
                            }
                        }
                    }
                }
            }

            if (listener != null) {
                listener.onThemesChanged(changed);
            }
        }
    }

    private class InsertDefaultTask implements DbTask {

        @Override
        public void run() {
            WallpaperThemeData defaultTheme = queryThemeById(0);
            if (defaultTheme == null) {
                defaultTheme = createDefaultTheme();
                insertTheme(defaultTheme, false);
            }
        }
    }

    private class QueryThemesTask implements DbTask {
        WallpaperListCallback callback;

        QueryThemesTask(WallpaperListCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            if (callback != null) {
                callback.onThemesLoaded(queryAllThemes());
            }
        }
    }

    private class UpdateStatusTask implements DbTask {
        WallpaperThemeData theme;

        UpdateStatusTask(WallpaperThemeData theme) {
            this.theme = theme;
        }

        @Override
        public void run() {
            if (database != null) {
                database.update("WallpaperData", statusToValues(theme), "theme_id=?",
                        new String[]{String.valueOf(theme.getId())});
            }
        }
    }

    private class SelectThemeTask implements DbTask {
        WallpaperThemeData theme;

        SelectThemeTask(WallpaperThemeData theme) {
            this.theme = theme;
        }

        @Override
        public void run() {
            if (database != null) {
                WallpaperThemeData old = querySelectedTheme();
                if (old == null || old.getId() == theme.getId()) {
                    updateThemeStatus(theme);
                } else {
                    // the previously selected theme falls back to status 7
                    old.setKind(7);
                    WallpaperThemeCache.getInstance(context).setThemeKind(old.getId(), 7);
                    updateThemeStatus(old);
                    updateThemeStatus(theme);
                }
            }
        }
    }
}
