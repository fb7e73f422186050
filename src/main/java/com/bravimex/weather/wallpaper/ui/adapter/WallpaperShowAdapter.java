/*
 * Pages through caller-built ImageViews, each carrying its WallpaperImageData as the view tag. An
 * item with id 0 shows a bundled drawable picked by its index from
 * WallpaperThemeDetailActivity.DEFAULT_WALLPAPER_RES_IDS. Any other item shows a centred
 * placeholder until the asynchronous load returns a bitmap, which is then stretched to fill the
 * view. Taps are forwarded to WallpaperThemeShowActivity.onImageClick when the context is that
 * activity.
 */
package com.bravimex.weather.wallpaper.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravimex.weather.R;
import com.bravimex.weather.wallpaper.WallpaperImageData;
import com.bravimex.weather.wallpaper.WallpaperImageLoader;
import com.bravimex.weather.wallpaper.callback.DownloadAdapter;
import com.bravimex.weather.wallpaper.ui.WallpaperThemeDetailActivity;
import com.bravimex.weather.wallpaper.ui.WallpaperThemeShowActivity;

import java.util.List;

public class WallpaperShowAdapter extends PagerAdapter {
    private Context context;
    private List<ImageView> imageViews;

    public WallpaperShowAdapter(Context context, List<ImageView> imageViews) {
        this.context = context;
        this.imageViews = imageViews;
    }

    @Override
    public int getCount() {
        return imageViews != null ? imageViews.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every page rebuild on notifyDataSetChanged, which restarts the image
        // loads.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageView imageView = imageViews.get(position);
        // Each ImageView must carry a WallpaperImageData tag; a missing tag fails on the getId
        // call that follows.
        WallpaperImageData data = (WallpaperImageData) imageView.getTag();
        if (data.getId() == 0) {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // For default items the index must fall within DEFAULT_WALLPAPER_RES_IDS, for example
            // 0 to 2 for a three-entry array.
            imageView.setImageResource(WallpaperThemeDetailActivity.DEFAULT_WALLPAPER_RES_IDS[data.getIndex()]);
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(R.drawable.wallpaper_detail_preload_img);
            // If no bitmap is delivered, the placeholder simply stays with CENTER_INSIDE scaling.
            WallpaperImageLoader.getInstance(context).loadImage(data, new DownloadAdapter() {
                @Override
                public void onBitmapReady(Bitmap bitmap, WallpaperImageData data) {
                    if (bitmap != null) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any other context type silently ignores the tap.
                if (context != null && context instanceof WallpaperThemeShowActivity) {
                    ((WallpaperThemeShowActivity) context).onImageClick();
                }
            }
        });
        container.addView(imageView);
        return imageView;
    }
}
