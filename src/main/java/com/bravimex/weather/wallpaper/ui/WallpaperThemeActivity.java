/*
 * Shows the cached wallpaper themes in a two-column grid and refreshes the cache from the network
 * when the stored request time has expired. The list task reports to onThemesLoaded, which hands
 * the themes to the database manager. That manager reports to onThemesChanged, which records the
 * request time, flags new wallpapers when something changed, and redraws the grid on the main
 * thread.
 */
package com.bravimex.weather.wallpaper.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bravimex.weather.R;
import com.bravimex.weather.config.AppConfig;
import com.bravimex.weather.wallpaper.WallpaperThemeCache;
import com.bravimex.weather.wallpaper.WallpaperThemeData;
import com.bravimex.weather.wallpaper.callback.ThemeDataListener;
import com.bravimex.weather.wallpaper.storage.WallpaperPrefs;
import com.bravimex.weather.wallpaper.storage.manager.WallpaperDbManager;
import com.bravimex.weather.wallpaper.task.WallpaperListTask;
import com.bravimex.weather.wallpaper.ui.adapter.GridItemDecoration;
import com.bravimex.weather.wallpaper.ui.adapter.WallpaperGridAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the wallpaper theme grid; opened by the main page's theme button. Shows the themes of the
 * theme cache and, at most once a day, fetches the catalogue and stores it.
 */
public class WallpaperThemeActivity extends Activity implements ThemeDataListener {
    /**
     * The adapter holds this same list, so it is refilled in place, never replaced.
     */
    private final List<WallpaperThemeData> themes = new ArrayList<WallpaperThemeData>();
    private WallpaperGridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView grid = new RecyclerView(this);
        int padding = (int) getResources().getDimension(R.dimen.wallpaper_grid_layout_padding);
        grid.setPadding(padding, 0, padding, 0);
        grid.setLayoutManager(new GridLayoutManager(this, 2));
        grid.addItemDecoration(new GridItemDecoration(this));
        adapter = new WallpaperGridAdapter(this, themes);
        grid.setAdapter(adapter);
        setContentView(grid);

        // The activity is passed to the task as its listener. When no request is due, only the
        // cache is shown.
        if (WallpaperPrefs.isRequestExpired(this)) {
            new WallpaperListTask(this, AppConfig.getInstance(this)).execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up cache changes made while the activity was in the
        // background.
        showThemes();
    }

    private void showThemes() {
        themes.clear();
        List<WallpaperThemeData> cached = WallpaperThemeCache.getInstance(this).getThemes();
        if (cached != null) {
            themes.addAll(cached);
        }
        adapter.notifyDataSetChanged();
    }

    // called on the request thread
    @Override
    public void onThemesLoaded(List<WallpaperThemeData> themeDatas) {
        WallpaperDbManager.getInstance(this).addThemes(themeDatas, this);
    }

    // called on the database thread once the catalogue is stored
    @Override
    public void onThemesChanged(boolean changed) {
        // The time is stored even when nothing changed, so the next expiry check counts from this
        // stored catalogue.
        WallpaperPrefs.setRequestTime(this, System.currentTimeMillis());
        if (changed) {
            WallpaperPrefs.setNewWallpaper(this, true);
        }
        // The adapter must be notified on the main thread, and this callback does not run there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showThemes();
            }
        });
    }
}
