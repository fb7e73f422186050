/*
 * Supplies one WeatherFragment page per QueryOptions entry to a pager, with the page count read
 * from the held list. Fragments are created on first request, given their position as an argument
 * and kept in a map, so a later request for the same position returns the same instance.
 */
package com.bravimex.weather.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bravimex.weather.core.model.QueryOptions;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.ui.fragment.WeatherFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeatherAdapter extends FragmentPagerAdapter {
    private static final String TAG = WeatherAdapter.class.getName();

    private List<QueryOptions> weatherList;
    /**
     * Keyed by position plus one, so page 0 is stored under 1.
     */
    private Map<Integer, WeatherFragment> fragments;
    @Override
    public Fragment getItem(int p1) {
        int sort_id = p1 + 1;
        Logger2.debug(TAG, "[getItem]" + "position: "+ p1 + ", sort_id: " + sort_id);

        WeatherFragment fragment = fragments.get(sort_id);
        // A new fragment learns its position only through the arguments bundle, which has to be
        // set before the fragment is attached.
        if (fragment == null) {
            //根据位置获取fragment对象
            fragment = new WeatherFragment();
            Bundle args = new Bundle();
            args.putInt(WeatherFragment.ARG_POSITION, p1);
            fragment.setArguments(args);
            fragments.put(sort_id, fragment);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return weatherList.size();
    }


    /**
     * Passes a null FragmentManager to the superclass and leaves both fields unset.
     */
    protected WeatherAdapter() {
        super(null);
    }

    /**
     * The list is kept, not copied: the host changes it and calls notifyDataSetChanged.
     */
    public WeatherAdapter(FragmentManager fm, List<QueryOptions> weatherList) {
        super(fm);
        this.weatherList = weatherList;
        this.fragments = new HashMap<Integer, WeatherFragment>();
    }
}
