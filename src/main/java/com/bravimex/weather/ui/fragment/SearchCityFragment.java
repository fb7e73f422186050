/*
 * Lets the user search for a city by name and add a chosen result to the saved cities. Typed text
 * has its digits stripped and is searched after a 500 ms pause through coreService. The city list
 * comes back in onResult(List) and is filtered by reviseSearchCityList before the adapter shows
 * it. Tapping a row checks for a duplicate and the city cap, then requests that city's weather;
 * onResult(WeatherInfo) saves it, announces the change on the EventBus and by broadcast, and
 * finishes the activity. The two pending calls are kept in fields so newer input, a cancelled
 * progress dialog or onDetach can cancel them.
 */
package com.bravimex.weather.ui.fragment;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravimex.weather.R;
import com.bravimex.weather.core.model.CityInfo;
import com.bravimex.weather.core.model.WeatherInfo;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.core.service.util.concurrent.TaskFuture;
import com.bravimex.weather.core.service.query.listener.CityListListener;
import com.bravimex.weather.core.service.query.listener.WeatherResultListener;
import com.bravimex.weather.locale.SettingsUtils;
import com.bravimex.weather.value.TaggedValue;
import com.bravimex.weather.value.ValueHolder;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Acts as its own row click listener and as the listener for both the city search and the weather
 * request, which arrive through two overloads of onResult.
 */
public class SearchCityFragment extends BaseFragment implements AdapterView.OnItemClickListener, CityListListener, WeatherResultListener {

    public static final String TAG = SearchCityFragment.class.getName();

    public static SearchCityFragment newInstance() {
        return new SearchCityFragment();
    }

    private InputMethodManager inputMethodManager;
    private ListView cityList;
    private EditText searchInput;
    private ImageView clearButton;
    private TextView statusView;
    private ProgressBar progressBar;

    /**
     * Rows shown in cityList; cleared on every edit and refilled only by a successful city search.
     */
    private CityAdapter cityAdapter;

    /**
     * Pending city search; replaced by each new search and cancelled when the text changes again
     * or on detach.
     */
    private TaskFuture cityQueryCall;
    /**
     * Pending weather request for the tapped city; cancelled from the progress dialog or on
     * detach.
     */
    private TaskFuture addCityCall;
    /**
     * Kept so the weather callback can save the tapped city's CityInfo together with the returned
     * weather.
     */
    private CityInfo selectedCity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.include_search_city_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setTitle(R.string.search_hint);
        }

        statusView = (TextView) activity.findViewById(R.id.search_status);
        progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);

        clearButton = (ImageView) activity.findViewById(R.id.delete);
        // The listener reads searchInput only when clicked, and it is assigned below before any
        // click can arrive; clearing the text runs searchWatcher, which resets the list and
        // status.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        searchInput = (EditText) activity.findViewById(R.id.search);
        searchInput.requestFocus();
        // Every edit now goes through the cancel, clear and debounce steps in searchWatcher.
        searchInput.addTextChangedListener(searchWatcher);

        cityList = (ListView) activity.findViewById(R.id.search_list);
        cityAdapter = new CityAdapter();
        cityList.setAdapter(cityAdapter);
        cityList.setOnItemClickListener(this);

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard for the search box focused above, with no show flags and
        // HIDE_IMPLICIT_ONLY as the hide flags.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onDetach() {
        // Cancels whichever requests are still pending and drops their references before the
        // fragment leaves its activity.
        if (this.cityQueryCall != null) {
            this.cityQueryCall.cancel();
            this.cityQueryCall = null;
        }

        if (this.addCityCall != null) {
            this.addCityCall.cancel();
            this.addCityCall = null;
        }

        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stored in a field because the weather callback later needs it to save the city.
        selectedCity = (CityInfo) this.cityAdapter.getItem(position);
        Logger2.log(TAG, "onItemClick cityId=" + selectedCity.getCityId());

        if (preferenceManager.hasCity(selectedCity.getCityId())) {
            showToast(2);
        } else {
            // The cap depends on whether a located city exists: with none, 9 saved cities already
            // block adding (9 >= 9); with one, the limit is 10, so 9 saved cities still pass.
            int cityCount = this.preferenceManager.getCityCount();
            if (this.preferenceManager.getLocatedCity() == null) {
                if (cityCount >= 9) {
                    showToast(3);
                    return;
                }
            } else if (cityCount >= 10) {
                showToast(3);
                return;
            }
            // Cancelling the progress dialog also cancels and clears the pending weather request.
            showProgress(R.string.wait_tip, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (addCityCall != null) {
                        addCityCall.cancel();
                        addCityCall = null;
                    }
                }
            });
            // The reply arrives in onResult(WeatherInfo), which accepts only request code 4101.
            this.addCityCall = this.coreService.searchCity(selectedCity.getCityId(), (WeatherResultListener) this);
        }
    }

    private TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Logger2.log(TAG, "beforeTextChanged : s = " + s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Digits are stripped after trimming and the result is trimmed again, so "12 Paris3"
            // becomes "Paris" and "123" becomes empty.
            String search = s.toString().trim();
            String sb = Pattern.compile("[0-9]*").matcher(search).replaceAll("").trim();
            Logger2.log(TAG, "onTextChanged: city = " + sb + ";");
            // Any in-flight search for older text is cancelled and forgotten before the list is
            // cleared.
            if (cityQueryCall != null) {
                cityQueryCall.cancel();
                cityQueryCall = null;
            }

            cityAdapter.clearCities();
            // Text that is empty after stripping goes straight to the idle status with no search.
            if (TextUtils.isEmpty(sb)) {
                setSearchStatus(4096);
            } else {
                // Removing the earlier post and reposting the one shared searchTask with the new
                // keyword means only text left unchanged for 500 ms is searched; typing "Par" then
                // "Pari" within 500 ms searches only "Pari".
                handler.removeCallbacks(searchTask);
                handler.postDelayed(searchTask.setKeyword(sb), 500);
                setSearchStatus(4097);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            Logger2.log(TAG, "afterTextChanged : s = " + s);
            // Clear button visibility follows the raw text, so it shows even when the text is only
            // digits or spaces.
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    // Handle search action
    private SearchTask searchTask = new SearchTask() {
        @Override
        public void run() {
            // The network is checked when the delayed task runs, so with no connection the
            // no-network status is shown and no search is made.
            if (SettingsUtils.isNetworkAvailable(context)) {
                String keyword = this.getKeyword();
                if (!TextUtils.isEmpty(keyword)) {
                    // The city list comes back through onResult(List<CityInfo>).
                    cityQueryCall = coreService.fetchCurrentWeather(keyword, (CityListListener) SearchCityFragment.this);
                }
            } else {
                setSearchStatus(4099);
            }
        }
    };

    // Listener
    @Override
    public void onResult(final int requestCode, int errorCode, String errorMsg, List<CityInfo> result) {
        Logger2.logFormat(TAG, "onCityResult, requestCode:%s, resultCode:%d, message:%s, list size:%d", requestCode, errorCode, errorMsg, (result == null ? -1 : result.size()));
        // Only code 1000 fills the list; -2006 shows the no-network status with toast 1, -1001
        // returns to idle, and any other code shows the no-result status. View changes are posted
        // through handler rather than made in the callback.
        if (errorCode == 1000) {
            // If the box was emptied while the request ran, the late result is dropped so the
            // cleared list stays empty.
            if (searchInput.getText().length() == 0) {
                return;
            }

            if (result == null || result.size() == 0) {
                Logger2.log(TAG, "onGetCityInfo, cityInfoList is null.");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setSearchStatus(4098);
                        cityAdapter.clearCities();
                    }
                });
                return;
            }
            Logger2.log(TAG, "onGetCityInfo, cityInfoList.size: " + result.size());
            // Copied so reviseSearchCityList filters a new list rather than the one passed in;
            // final because the posted Runnable reads it.
            final List<CityInfo> cities = new ArrayList<CityInfo>();
            cities.addAll(result);
            reviseSearchCityList(cities);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setSearchStatus(4096);
                    cityAdapter.replaceCities(cities);
                }
            });
        } else if (errorCode == -2006) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setSearchStatus(4099);
                    showToast(1);
                }
            });
        } else if (errorCode == -1001) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setSearchStatus(4096);
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setSearchStatus(4098);
                }
            });
        }
    }

    @Override
    public void onResult(int requestCode, int errorCode, String errorMsg, WeatherInfo result) {
        Logger2.logFormat(TAG, "[onWeatherResult]requestCode:%d, resultCode:%d, message:%s, weatherInfo:%s[%s]", requestCode, errorCode, errorMsg,
                (result == null ? "null" : result.getSourceType()),
                (result == null ? "null" : result.getCityName())
        );

        // Success needs code 1000, request code 4101 and a result with a non-empty city name and
        // source type; anything else shows toast 7 and closes the progress dialog.
        if (errorCode == 1000 && requestCode == 4101 &&
                result != null && !TextUtils.isEmpty(result.getCityName()) && !TextUtils.isEmpty(result.getSourceType())) {

            // The result's source type serves as the city id for the duplicate check.
            String cityId = result.getSourceType();
            // A duplicate here shows toast 2 and only closes the dialog, saving nothing.
            if (preferenceManager.hasCity(cityId)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(2);
                        dismissProgress();
                    }
                });
            } else {
                // Saves the tapped city with its weather, then posts a ValueHolder tagged 10003 on
                // the default EventBus, broadcasts the notification update and finishes the
                // activity.
                preferenceManager.updateCityWeather(selectedCity, result);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(8);
                    }
                });
                EventBus.getDefault().post(new ValueHolder(TaggedValue.of(10003)));
                sendNotification();
                // getActivity() returns null once the fragment is detached, and finish is skipped
                // then.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(7);
                    dismissProgress();
                }
            });
        }
    }

    // 4096: idle, 4097: searching, 4098: no result, 4099: no network
    private void setSearchStatus(int status) {
        Logger2.logFormat(TAG, "[setSearchStatus], status:%d", status);

        // Values outside the four cases change nothing.
        switch (status) {
            case 4099:
                this.statusView.setText(R.string.toast_require_network_tip);
                this.statusView.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.GONE);
                this.cityList.setVisibility(View.GONE);
                break;

            case 4096:
                this.statusView.setText("");
                this.statusView.setVisibility(View.GONE);
                this.progressBar.setVisibility(View.GONE);
                this.cityList.setVisibility(View.VISIBLE);
                break;

            // Searching keeps the list visible beneath the spinner and leaves statusView's
            // visibility as it was, only emptying its text.
            case 4097:
                this.statusView.setText("");
                this.progressBar.setVisibility(View.VISIBLE);
                this.cityList.setVisibility(View.VISIBLE);
                break;

            case 4098:
                this.statusView.setText(R.string.getCityInfoTip);
                this.statusView.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.GONE);
                this.cityList.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Adapter over its own list; replaceCities copies the given entries into it, so later changes
     * to the caller's list don't reach the rows.
     */
    private class CityAdapter extends BaseAdapter {
        private List<CityInfo> cities = new ArrayList<CityInfo>();

        public CityAdapter() {

        }

        public void replaceCities(List<CityInfo> cities) {
            this.cities.clear();
            this.cities.addAll(cities);

            this.notifyDataSetChanged();
        }

        public void clearCities() {
            this.cities.clear();
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.cities.size();
        }

        @Override
        public Object getItem(int position) {
            return this.cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the list is replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CityViewHolder holder;
            // Rows are recycled: a new row is inflated and given a tagged holder only when
            // convertView is null; reused rows take the holder from their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.include_search_city_item, null);
                holder = new CityViewHolder();
                holder.cityNameView = (TextView) convertView.findViewById(R.id.city);

                convertView.setTag(holder);
            } else {
                holder = (CityViewHolder) convertView.getTag();
            }

            CityInfo info = this.cities.get(position);
            holder.cityNameView.setText(info.getDisplayName());

            return convertView;
        }
    }

    private class CityViewHolder {
        private TextView cityNameView;
    }


    private void reviseSearchCityList(List<CityInfo> list) {
        // Lists of zero or one entry come back untouched, so a lone entry is kept even without a
        // country id.
        if (list == null || list.size() <= 1) {
            return;
        }

        // Drop entries with no country id or a country id equal to the city code
        for (int i = list.size() - 1; i >= 0; i--) {
            // Walking from the end lets remove(i) run without shifting entries not yet visited.
            CityInfo city = list.get(i);
            if (city.getCountryId() == null || city.getCountryId().equals(city.getCityCode())) {
                list.remove(i);
            }
        }

        // Get rid of duplicate cities
        for (int i = list.size() - 1; i > 0; i--) {
            // Only neighbours are compared, by name, admin1 and country: [A, A, B] becomes [A, B],
            // while [A, B, A] keeps both A entries.
            CityInfo item1 = list.get(i);
            CityInfo item2 = list.get(i - 1);
            if (item1.getName().equals(item2.getName()) && item1.getAdmin1().equals(item2.getAdmin1()) && item1.getCountry().equals(item2.getCountry())) {
                list.remove(i);
            }
        }

        Logger2.log(TAG, "after reviseSearchCityList, size:" + list.size());
    }

    private void sendNotification() {
        Logger2.log(TAG, "sendNotification");
        Intent intent = new Intent();
        // Sent as an implicit broadcast carrying only this action.
        intent.setAction("com.bravimex.weather2.NOTIFICATION_UPDATE_BROADCAST");
        context.sendBroadcast(intent);
    }

    /**
     * Abstract holder of the keyword; the anonymous subclass in the fragment supplies run().
     */
    private static abstract class SearchTask implements Runnable {

        private String keyword;

        /**
         * Returns itself so the keyword can be set inside the postDelayed call; the one instance
         * is reused, so each call overwrites the previous keyword.
         */
        public Runnable setKeyword(String keyword) {
            this.keyword = keyword;
            return this;
        }

        public String getKeyword() {
            return this.keyword;
        }
    }
}
