/*
 * Shows the city search screen in a container built in code and, when opened from the add-city
 * launcher shortcut, opens the main screen as it closes.
 */
package com.bravimex.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.bravimex.weather.ui.fragment.SearchCityFragment;

/**
 * Hosts SearchCityFragment to search for a city and add it.
 */
public class SearchCityActivity extends Activity {
    public static final String EXTRA_SHORTCUT_ADD_CITY = "extra_shortcut_add_city";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        // The id lets the fragment transaction below find this container.
        root.setId(R.id.search_city_root);
        setContentView(root);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.search_city_root, SearchCityFragment.newInstance(), SearchCityFragment.TAG)
                    .commit();
        }
    }

    /**
     * Opened from the launcher shortcut, the screen leads back to the main screen when it closes.
     */
    @Override
    public void finish() {
        if (getIntent().getBooleanExtra(EXTRA_SHORTCUT_ADD_CITY, false)) {
            Intent intent = new Intent(this, DetailActivityMain.class);
            // CLEAR_TOP brings back a DetailActivityMain already in the task and closes the
            // activities above it, instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        super.finish();
    }
}
