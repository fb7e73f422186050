/*
 * Callback for a ScrollView's scroll changes, giving the new and previous offsets.
 */
package com.bravimex.weather.ui.scroll;

import android.widget.ScrollView;

public interface ScrollListener {
    void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
}
