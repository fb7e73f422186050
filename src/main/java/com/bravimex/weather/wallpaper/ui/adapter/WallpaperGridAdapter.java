/*
 * Shows wallpaper themes as a two-column grid of portrait cards. A theme with id 0 is drawn
 * straight away as the built-in default, with a drawable and a fixed title. Every other theme is
 * turned into a WallpaperImageData sized to the cell and loaded asynchronously. When a load
 * finishes, the callback first checks that the recycled holder still shows the same position, then
 * sets the bitmap, the title, the selection mark and, for themes with tags, a click handler.
 * Clicks open WallpaperThemeDetailActivity with the theme's title and id.
 */
package com.bravimex.weather.wallpaper.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.weather.R;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.wallpaper.WallpaperImageData;
import com.bravimex.weather.wallpaper.WallpaperImageLoader;
import com.bravimex.weather.wallpaper.WallpaperImageType;
import com.bravimex.weather.wallpaper.WallpaperThemeData;
import com.bravimex.weather.wallpaper.callback.DownloadAdapter;
import com.bravimex.weather.wallpaper.ui.WallpaperThemeDetailActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WallpaperGridAdapter extends RecyclerView.Adapter {
    private Context context;
    private Map<Integer, WallpaperImageData> dataCache;
    /**
     * Both cell sizes stay -1 until the first view holder is created. Binding always follows
     * creation, so they are set before obtainItemData copies them.
     */
    private int itemHeight = -1;
    private int itemWidth = -1;
    private Resources resources;
    private List<WallpaperThemeData> themes;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ThemeViewHolder instances.
        bindThemeViewHolder((ThemeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createThemeViewHolder(parent, viewType);
    }

    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        ImageView lockIcon;
        ImageView selectIcon;
        public ThemeViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class GridImageCallback extends DownloadAdapter {
        ThemeViewHolder holder;

        GridImageCallback(ThemeViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onBitmapReady(Bitmap bitmap, WallpaperImageData data) {
            if (bitmap == null) {
                Logger2.debug("WallpaperGridAdapter","[onImageLoad] : bitmap is null");
                return;
            }
            if (data == null) {
                Logger2.debug("WallpaperGridAdapter","[onImageLoad] : data is null");
                return;
            }
            // Holders are recycled. If a load started for position 3 finishes after this holder
            // was rebound to position 11, the adapter position (11) no longer matches the stored
            // index (3), and the bitmap is dropped.
            if (isHolderCurrent(data, holder)) {
                holder.image.setImageBitmap(bitmap);
                // The index is the adapter position recorded when the item data was built, so it
                // selects the same theme.
                WallpaperThemeData theme = themes.get(data.getIndex());
                if (theme != null && theme.getTags() != null && theme.getTags().size() > 0) {
                    // Themes without tags get no click handler, and resetHolder has already
                    // cleared the old one, so their image does nothing when tapped.
                    holder.image.setOnClickListener(new GridItemClickListener(data));
                }
                bindThemeItem(theme, holder);
            } else {
                Logger2.debug("WallpaperGridAdapter","[onImageLoad] : image is not show");
            }

        }
    }

    private class GridItemClickListener implements View.OnClickListener {
        WallpaperImageData item;

        GridItemClickListener(WallpaperImageData item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            if (context != null && item != null) {
                openThemeDetail(getThemeName(item.getId()), item.getId());
            }
        }
    }

    public WallpaperGridAdapter(Context context, List<WallpaperThemeData> themes) {
        this.context = context;
        this.resources = context.getResources();
        this.themes = themes;
        // With stable ids enabled, getItemId returns the theme id, so theme ids must be unique in
        // the list.
        setHasStableIds(true);
    }

    public ThemeViewHolder createThemeViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent);
    }

    public void bindThemeViewHolder(ThemeViewHolder holder, int position) {
        WallpaperThemeData theme = themes.get(position);
        // Everything from the holder's previous binding is cleared first, because a non-default
        // item only gets its title and icons back if the async load succeeds.
        resetHolder(holder);
        if (theme.getId() == 0) {
            bindDefaultItem(theme, holder);
        } else {
            WallpaperImageData item = obtainItemData(theme, position);
            WallpaperImageLoader.getInstance(context).loadImage(item, new GridImageCallback(holder));
        }
    }

    @Override
    public int getItemCount() {
        return themes != null ? themes.size() : 0;
    }

    @Override
    public long getItemId(int i) {
        return themes.get(i).getId();
    }

    private ThemeViewHolder inflateViewHolder(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpaper_grid_item, parent, false);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                computeItemHeight()));
        ThemeViewHolder holder = new ThemeViewHolder(itemView);
        holder.image = (ImageView) itemView.findViewById(R.id.wallpaper_grid_img);
        holder.title = (TextView) itemView.findViewById(R.id.wallpaper_theme_name);
        holder.lockIcon = (ImageView) itemView.findViewById(R.id.wallpaper_lock);
        holder.selectIcon = (ImageView) itemView.findViewById(R.id.wallpaper_select);
        return holder;
    }

    private WallpaperImageData obtainItemData(WallpaperThemeData theme, int position) {
        if (dataCache == null) {
            dataCache = new HashMap();
        }
        // The lookup is keyed by theme id. When nothing is found, a new record is built with the
        // current position as its index, the IndicateImage type and the computed cell size.
        WallpaperImageData item = dataCache.get(theme.getId());
        if (item == null) {
            item = new WallpaperImageData();
            item.setId(theme.getId());
            item.setIndex(position);
            item.setType(WallpaperImageType.IndicateImage);
            item.setWidth(itemWidth);
            item.setHeight(itemHeight);
            // Theme fields are mapped as written: folder to theme name, theme name to file name,
            // and description to URL.
            item.setThemeName(theme.getFolder());
            item.setFileName(theme.getThemeName());
            item.setUrl(theme.getDescription());
            item.setTimestamp(0L);
            item.setDownloaded(false);
        }
        return item;
    }

    private int computeItemHeight() {
        if (itemHeight <= 0) {
            // Two columns share the screen width minus padding on both sides and one gap. For
            // example, 1080 px wide with 16 px padding and an 8 px gap gives (1080 - 32 - 8) / 2 =
            // 520 px.
            itemWidth = (int) ((((float) resources.getDisplayMetrics().widthPixels) - (resources.getDimension(R.dimen.wallpaper_grid_layout_padding) * 2.0f) - (1.0f * resources.getDimension(R.dimen.wallpaper_grid_item_space))) / 2.0f);
            // 16:9 portrait aspect ratio
            itemHeight = (int) (((float) itemWidth) * 1.7777778f);
        }
        return itemHeight;
    }

    private void bindThemeItem(WallpaperThemeData theme, ThemeViewHolder holder) {
        if (theme != null) {
            bindItemTitle(theme, holder);
            switch (theme.getKind()) {
                // Kind 8 shows the select icon; any other kind hides it.
                case 8:
                    bindSelectedItem(theme, holder);
                    break;
                default:
                    bindUnselectedItem(theme, holder);
                    break;
            }
        }
    }

    private void bindDefaultItem(final WallpaperThemeData theme, ThemeViewHolder holder) {
        if (theme != null && holder != null) {
            // The default theme uses a background drawable instead of a bitmap, which is why
            // resetHolder also clears the background.
            holder.image.setBackgroundResource(R.drawable.wallpaper_default_theme);
            holder.title.setVisibility(View.VISIBLE);
            final String title = context.getString(R.string.wallpaper_default);
            holder.title.setText(title);
            holder.lockIcon.setVisibility(View.GONE);
            if (theme.getKind() == 8) {
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
            }
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openThemeDetail(title, theme.getId());
                }
            });
        }
    }

    private boolean isHolderCurrent(WallpaperImageData item, ThemeViewHolder holder) {
        // A holder that has been detached reports NO_POSITION (-1), which never matches a stored
        // index, so its result is ignored too.
        return item != null
                && holder != null
                && holder.getAdapterPosition() == item.getIndex();
    }

    private void resetHolder(ThemeViewHolder holder) {
        if (holder != null) {
            holder.image.setColorFilter(null);
            holder.image.setImageBitmap(null);
            holder.image.setBackgroundResource(0);
            holder.title.setVisibility(View.GONE);
            holder.lockIcon.setVisibility(View.GONE);
            holder.selectIcon.setVisibility(View.GONE);
            holder.image.setOnClickListener(null);
        }
    }

    private void bindSelectedItem(WallpaperThemeData data, ThemeViewHolder holder) {
        if (data != null && holder != null) {
            holder.image.setColorFilter(null);
            holder.lockIcon.setVisibility(View.GONE);
            holder.selectIcon.setVisibility(View.VISIBLE);
        }
    }

    private void bindUnselectedItem(WallpaperThemeData data, ThemeViewHolder holder) {
        if (data != null && holder != null) {
            holder.image.setColorFilter(null);
            holder.lockIcon.setVisibility(View.GONE);
            holder.selectIcon.setVisibility(View.GONE);
        }
    }

    private void bindItemTitle(WallpaperThemeData theme, ThemeViewHolder holder) {
        if (theme != null && holder != null) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(getThemeName(theme.getId()));
        }
    }

    private String getThemeName(int themeId) {
        // The id is inserted as text into the formatted theme-name string resource.
        return context.getString(R.string.wallpaper_theme_name, String.valueOf(themeId));
    }

    private void openThemeDetail(final String title, int id) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("id", id);
        intent.setClass(context, WallpaperThemeDetailActivity.class);
        context.startActivity(intent);
    }
}
