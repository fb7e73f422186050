/*
 * A preference row that builds its own view. It inflates the layout resource, hides the platform
 * widget frame, and when its red-dot flag is set adds a red dot drawable after the title text.
 * Binding goes through the parent font preference, which applies the application typeface to title
 * and summary.
 */
package com.bravimex.weather.wallpaper.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravimex.weather.R;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.widget.FontPreference;

public class WallpaperPreference extends FontPreference {

    /**
     * Read only in onCreateView, so a change affects only views created afterwards; it starts
     * false.
     */
    private boolean showRedDot = false;
    private TextView titleView;
    private Context context;

    public WallpaperPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public WallpaperPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        Logger2.debug("WallpaperPreference", "[onCreateView]");
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = li.inflate(getLayoutResource(), parent, false);
        // Ids are looked up by name in the system resources, and getIdentifier returns 0 when no
        // such id exists, so each use is guarded by a check for a positive id.
        Resources resources = Resources.getSystem();
        int widgetFrameId = resources.getIdentifier("widget_frame", "id", "android");
        if (widgetFrameId > 0) {
        	ViewGroup widgetFrame = (ViewGroup) layout.findViewById(widgetFrameId);
		    widgetFrame.setVisibility(View.GONE);
        }
        if (showRedDot) {
            int titleId = resources.getIdentifier("title", "id", "android");
            if (titleId > 0) {
            	TextView textView = (TextView) layout.findViewById(titleId);
                Drawable drawable = context.getDrawable(R.drawable.red_dot);
                if (drawable != null) {
                    // A compound drawable needs bounds before use; the intrinsic size keeps the
                    // dot at its natural size, and the relative end slot places it after the title
                    // in right-to-left layouts too.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    textView.setCompoundDrawablesRelative(null, null, drawable, null);
                    textView.setCompoundDrawablePadding((int)context.getResources().getDimension(R.dimen.wallpaper_red_dot_margin));
                }
                textView.setGravity(Gravity.CENTER_VERTICAL);
                titleView = textView;
            }
        } else {
            titleView = null;
        }
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        Logger2.debug("WallpaperPreference", "[onBindView]");
    }
}
