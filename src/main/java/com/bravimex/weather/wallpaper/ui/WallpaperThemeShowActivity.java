/*
 * Shows the image list held in the theme cache full screen, one ImageView per image, starting at
 * the position extra, and closes at once when the cache holds no images. onImageClick hands back
 * the page then shown as the result, and the detail screen uses it to move its own pager.
 */
package com.bravimex.weather.wallpaper.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.bravimex.weather.wallpaper.WallpaperImageData;
import com.bravimex.weather.wallpaper.WallpaperThemeCache;
import com.bravimex.weather.wallpaper.ui.adapter.WallpaperShowAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A theme's pictures full screen, opened at "position" of the list the detail screen put in
 * WallpaperThemeCache.setImages. A tap on a picture returns to the detail screen at the picture
 * shown (result of request 102, extra "position").
 */
public class WallpaperThemeShowActivity extends Activity {
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<WallpaperImageData> images = WallpaperThemeCache.getInstance(this).getImages();
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        List<ImageView> imageViews = new ArrayList<ImageView>();
        for (WallpaperImageData image : images) {
            ImageView imageView = new ImageView(this);
            // The adapter receives only the views, so the tag is how it reaches each page's image
            // data.
            imageView.setTag(image);
            imageViews.add(imageView);
        }
        pager = new ViewPager(this);
        pager.setAdapter(new WallpaperShowAdapter(this, imageViews));
        // Without the extra, the first picture is shown.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
        setContentView(pager);
    }

    public void onImageClick() {
        Intent data = new Intent();
        data.putExtra("position", pager.getCurrentItem());
        setResult(RESULT_OK, data);
        finish();
    }
}
