/*
 * Sets the spacing around each cell of a two-column wallpaper grid. Each item's column comes from
 * the parity of its layout position, and only the inner side gets half the gap, so two neighbours
 * together make one full gap. The sides are swapped when the default locale is right-to-left. The
 * first row gets top padding, the last row gets bottom padding, and every other item gets one gap
 * below it.
 */
package com.bravimex.weather.wallpaper.ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.bravimex.weather.R;

import java.util.Locale;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private Context context;

    public GridItemDecoration(Context context) {
        this.context = context;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        boolean isLeft = true;
        // The direction comes from the default locale, not from the RecyclerView's own layout
        // direction.
        int direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
        // This cast requires the RecyclerView to use a GridLayoutManager, or it throws
        // ClassCastException.
        int itemCount = ((GridLayoutManager) parent.getLayoutManager()).getItemCount();
        int space = (int) context.getResources().getDimension(R.dimen.wallpaper_grid_item_space);
        int padding = (int) context.getResources().getDimension(R.dimen.wallpaper_grid_layout_padding);

        // This is the default gap below each row; the last-row checks below replace it with
        // padding.
        outRect.bottom = space;
        if (direction == View.LAYOUT_DIRECTION_RTL) {
            if (parent.getChildLayoutPosition(view) % 2 != 0) {
                isLeft = false;
            }
            if (isLeft) {
                // In right-to-left layout, even position 0 sits in the right column, so its inner
                // side is the left one.
                outRect.left = space / 2;
            } else {
                outRect.right = space / 2;
            }
        } else {
            if (parent.getChildLayoutPosition(view) % 2 != 0) {
                isLeft = false;
            }
            if (isLeft) {
                outRect.right = space / 2;
            } else {
                outRect.left = space / 2;
            }
        }
        // Positions 0 and 1 form the first row.
        if (parent.getChildLayoutPosition(view) < 2) {
            outRect.top = padding;
        }
        // With an even count such as 6, positions above 3 (4 and 5) are the last row. With an odd
        // count such as 5, only position 4 is above 3 and gets the padding.
        if (itemCount % 2 == 0) {
            if (parent.getChildLayoutPosition(view) > (itemCount - 2) - 1) {
                outRect.bottom = padding;
                return;
            }
            return;
        }else if (parent.getChildLayoutPosition(view) > itemCount - 2) {
            outRect.bottom = padding;
        }
    }
}
