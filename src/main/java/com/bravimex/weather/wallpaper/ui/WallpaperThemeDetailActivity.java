/*
 * Builds one pager page per picture of a theme and drives a single action button from the theme's
 * kind. onCreate looks the theme up in the cache by the id extra and closes when it is missing.
 * Each page gets an image data item sized to the screen, which the detail adapter uses to load the
 * picture. Clicks and every download callback end in showState, which reads the kind again, so the
 * button and status text follow the shared theme object.
 */
package com.bravimex.weather.wallpaper.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.weather.R;
import com.bravimex.weather.wallpaper.WallpaperImageData;
import com.bravimex.weather.wallpaper.WallpaperImageType;
import com.bravimex.weather.wallpaper.WallpaperThemeCache;
import com.bravimex.weather.wallpaper.WallpaperThemeData;
import com.bravimex.weather.wallpaper.callback.DownloadListener;
import com.bravimex.weather.wallpaper.download.WallpaperPackageManager;
import com.bravimex.weather.wallpaper.storage.manager.WallpaperDbManager;
import com.bravimex.weather.wallpaper.ui.adapter.WallpaperDetailAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One theme, opened from the grid with extras "title" and "id": its pictures in a pager, and one
 * button that downloads its package, cancels the download or applies the theme, by the theme's
 * state (kind: 2 new, 3 downloading, 4 cancelled, 5 failed, 6 downloaded and unpacking, 7 ready,
 * 8 selected; 2 also after a failed unpack).
 */
public class WallpaperThemeDetailActivity extends Activity implements View.OnClickListener {
    /** The pictures of the default theme (id 0), which has no package. */
    public static int[] DEFAULT_WALLPAPER_RES_IDS = {R.drawable.wallpaper_default_theme};

    private WallpaperThemeData theme;
    private ViewPager pager;
    private TextView statusText;
    private Button actionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing id extra means id 0, the default theme.
        theme = WallpaperThemeCache.getInstance(this).getThemeById(getIntent().getIntExtra("id", 0));
        if (theme == null) {
            finish();
            return;
        }
        setTitle(getIntent().getStringExtra("title"));
        setContentView(R.layout.wallpaper_theme_detail);
        pager = (ViewPager) findViewById(R.id.wallpaper_detail_pager);
        statusText = (TextView) findViewById(R.id.wallpaper_detail_status);
        actionButton = (Button) findViewById(R.id.wallpaper_detail_action);
        actionButton.setOnClickListener(this);

        List<WallpaperImageData> items = new ArrayList<WallpaperImageData>();
        List<View> views = new ArrayList<View>();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The default theme's pictures come from resources. Other themes have one picture per tag,
        // and a theme without tags gets no pages.
        int count = theme.getId() == 0 ? DEFAULT_WALLPAPER_RES_IDS.length
                : theme.getTags() != null ? theme.getTags().size() : 0;
        for (int i = 0; i < count; i++) {
            WallpaperImageData item = new WallpaperImageData();
            item.setId(theme.getId());
            item.setIndex(i);
            item.setType(WallpaperImageType.DetailImage);
            // Asking for the screen size lets the image loader decode no larger than the display
            // needs.
            item.setWidth(metrics.widthPixels);
            item.setHeight(metrics.heightPixels);
            View page = LayoutInflater.from(this).inflate(R.layout.wallpaper_detail_page, pager, false);
            ImageView image = (ImageView) page.findViewById(R.id.wallpaper_detail_img);
            if (theme.getId() == 0) {
                // the adapter loads nothing for the default theme
                image.setImageResource(DEFAULT_WALLPAPER_RES_IDS[i]);
            } else {
                // Only themes other than the default get a name, a file name and a URL. They start
                // with a placeholder until the adapter loads the picture.
                item.setThemeName(theme.getFolder());
                item.setFileName(theme.getThemeName());
                item.setUrl(theme.getTags().get(i));
                image.setImageResource(R.drawable.wallpaper_detail_preload_img);
            }
            items.add(item);
            views.add(page);
        }
        pager.setAdapter(new WallpaperDetailAdapter(this, views, items));
        showState();
    }

    private void showState() {
        int kind = theme.getKind();
        // Only the failed kind 5 shows a message. Every other kind clears the text, which also
        // removes the progress text once a download ends.
        statusText.setText(kind == 5 ? getString(R.string.wallpaper_failed) : "");
        // Kinds 6 and 8 disable the button, which matches onClick doing nothing for them.
        actionButton.setEnabled(kind != 6 && kind != 8);
        // Checking 8 first makes a selected default theme read as applied. Otherwise the default
        // theme always offers apply, since it has no package to download.
        if (kind == 8) {
            actionButton.setText(R.string.wallpaper_applied);
        } else if (kind == 7 || theme.getId() == 0) {
            actionButton.setText(R.string.wallpaper_apply);
        } else if (kind == 3) {
            actionButton.setText(R.string.wallpaper_cancel);
        } else if (kind == 6) {
            actionButton.setText(R.string.wallpaper_unpacking);
        } else {
            actionButton.setText(R.string.wallpaper_download);
        }
    }

    @Override
    public void onClick(View v) {
        int kind = theme.getKind();
        if (kind == 7 || theme.getId() == 0) {
            WallpaperDbManager.getInstance(this).selectTheme(theme);
        } else if (kind == 3) {
            WallpaperPackageManager.getInstance(this).cancelDownloadThemePackage(theme);
        } else if (kind != 6 && kind != 8) {
            WallpaperPackageManager.getInstance(this).downloadThemePackage(theme, downloadListener);
        }
        // Redraws from the kind as it stands after the call; the listener callbacks redraw again
        // later.
        showState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // back from the full-screen pictures: stay on the picture last shown there
        if (requestCode == 102 && resultCode == RESULT_OK && data != null) {
            // Without the position extra the pager stays where it is.
            pager.setCurrentItem(data.getIntExtra("position", pager.getCurrentItem()));
        }
    }

    // The package task posts these to the main thread.
    private final DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onStart() {
            showState();
        }

        @Override
        public void onProgress(long progress, long total) {
            // The percentage is computed in long arithmetic before the cast: 512 of 2048 bytes
            // gives 51200 / 2048 = 25.
            statusText.setText(getString(R.string.wallpaper_downloading, (int) (progress * 100 / total)));
        }

        @Override
        public void onSuccess(String filePath) {
            showState();
        }

        @Override
        public void onCancel() {
            showState();
        }

        @Override
        public void onError(String msg) {
            showState();
        }

        @Override
        public void onComplete() {
            showState();
        }

        @Override
        public void onPause() {
            showState();
        }
    };
}
