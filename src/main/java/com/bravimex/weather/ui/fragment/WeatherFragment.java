/*
 * Inflates one weather page and hands the created view, with its position from the arguments, to
 * the activity when it implements PageHost, then reports the same position when the view is torn
 * down; the host does all binding.
 */
package com.bravimex.weather.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravimex.weather.R;

/**
 * Support-library fragment holding one city's weather page; its host binds the page view.
 */
public class WeatherFragment extends Fragment {
    public static final String ARG_POSITION = "position";

    /** The activity that binds the page views. */
    public interface PageHost {
        void onPageCreated(int position, View page);

        void onPageDestroyed(int position);
    }

    private int getPosition() {
        // Missing arguments or a missing position key both give 0.
        return getArguments() == null ? 0 : getArguments().getInt(ARG_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.weather_page, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof PageHost) {
            ((PageHost) getActivity()).onPageCreated(getPosition(), view);
        }
    }

    @Override
    public void onDestroyView() {
        // Reported before the superclass teardown, mirroring the creation call.
        if (getActivity() instanceof PageHost) {
            ((PageHost) getActivity()).onPageDestroyed(getPosition());
        }
        super.onDestroyView();
    }
}
