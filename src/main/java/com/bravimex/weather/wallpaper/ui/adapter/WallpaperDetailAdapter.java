/*
 * Pages through caller-built views, each paired by position with a WallpaperImageData. A page's
 * ImageView holder is cached in the view's tag. Items with a non-zero id load their bitmap
 * asynchronously and become clickable when it arrives. Items with id 0 are made clickable at once.
 * A click hands the whole item list to WallpaperThemeCache and opens WallpaperThemeShowActivity
 * for a result, starting at the clicked item's index.
 */
package com.bravimex.weather.wallpaper.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravimex.weather.R;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.wallpaper.WallpaperImageData;
import com.bravimex.weather.wallpaper.WallpaperImageLoader;
import com.bravimex.weather.wallpaper.WallpaperThemeCache;
import com.bravimex.weather.wallpaper.callback.DownloadAdapter;
import com.bravimex.weather.wallpaper.ui.WallpaperThemeShowActivity;

import java.util.List;

public class WallpaperDetailAdapter extends PagerAdapter {
    private Context context;
    private List<WallpaperImageData> items;
    /**
     * Page count comes from this list, so `items` must have at least as many entries and the same
     * order.
     */
    private List<View> views;

    class ImageHolder {
        ImageView image;
    }

    /**
     * This callback writes into whichever holder it was created with. It enables view-bound
     * adjustment and attaches the click handler only once a non-null bitmap arrives.
     */
    private class DetailImageCallback extends DownloadAdapter {
        ImageHolder holder;

        DetailImageCallback(ImageHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onBitmapReady(final Bitmap bitmap, final WallpaperImageData data) {
            Logger2.debug("WallpaperDetailAdapter","[onImageLoad]");
            if (bitmap != null && holder != null) {
                holder.image.setAdjustViewBounds(true);
                holder.image.setImageBitmap(bitmap);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (data != null) {
                            openThemeShow(data);
                        }
                    }
                });
            }
        }
    }

    public WallpaperDetailAdapter(Context context, List<View> views, List<WallpaperImageData> items) {
        this.context = context;
        this.views = views;
        this.items = items;
    }

    @Override
    public int getCount() {
        return views != null ? views.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by the view itself, because instantiateItem returns the view.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        ImageHolder holder;
        // The holder is cached in the tag, so findViewById runs only the first time a view is
        // shown.
        if (view.getTag() == null) {
            holder = new ImageHolder();
            holder.image = (ImageView) view.findViewById(R.id.wallpaper_detail_img);
            view.setTag(holder);
        } else {
            holder = (ImageHolder) view.getTag();
        }
        bindImage(holder, position);
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged destroy and re-create every page
        // instead of keeping existing ones.
        return POSITION_NONE;
    }

    private void bindImage(ImageHolder holder, int position) {
        final WallpaperImageData data = items.get(position);
        if (holder != null && data != null) {
            if (data.getId() != 0) {
                // View-bound adjustment stays off while loading; DetailImageCallback turns it on
                // when the bitmap is set.
                holder.image.setAdjustViewBounds(false);
                WallpaperImageLoader.getInstance(context).loadImage(data, new DetailImageCallback(holder));
            } else {
                holder.image.setAdjustViewBounds(true);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (data != null) {
                            openThemeShow(data);
                        }
                    }
                });
            }
        }
    }

    private void openThemeShow(WallpaperImageData data) {
        if (context != null) {
            // The full list goes to the cache so the show screen can page through every item. The
            // "position" extra tells it which one to open first.
            WallpaperThemeCache.getInstance(context).setImages(items);
            Intent intent = new Intent();
            intent.putExtra("position",data.getIndex());
            // The context must be an Activity for the cast below. The result comes back to that
            // activity's onActivityResult with request code 102.
            intent.setClass(context, WallpaperThemeShowActivity.class);
            ((Activity) context).startActivityForResult(intent, 102);
        }
    }
}
