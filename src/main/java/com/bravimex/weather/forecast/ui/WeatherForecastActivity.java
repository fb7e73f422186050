/*
 * Shows the detailed forecast for the city that CityWeatherManager marks as current: a weather
 * background, a horizontal list of day columns, and sunrise, cloud and real-feel details for the
 * selected day. onCreate binds the views, fills them through loadWeather(false) and registers
 * WeatherReceiver, whose broadcasts call loadWeather(true) to refresh the screen. The layout has
 * two modes: compact (portrait or multi-window), which shows the city header and the top and
 * bottom sections, and wide (landscape single window), which hides them and fits more day columns.
 * The selected day index is the one piece of state carried across rotation, through
 * onRetainNonConfigurationInstance and getLastNonConfigurationInstance.
 */
package com.bravimex.weather.forecast.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.weather.R;
import com.bravimex.weather.CityWeatherManager;
import com.bravimex.weather.analytics.ScreenTracker;
import com.bravimex.weather.background.NumberParser;
import com.bravimex.weather.core.model.QueryOptions;
import com.bravimex.weather.core.model.WeatherInfo;
import com.bravimex.weather.core.model.WeatherInfo.Forecast;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.forecast.adapter.ForecastAdapter;
import com.bravimex.weather.locale.DateUtils;
import com.bravimex.weather.locale.SettingsUtils;
import com.bravimex.weather.ui.WeatherResources;
import com.bravimex.weather.ui.effect.TimeOfDay;
import com.bravimex.weather.widget.MoreForecastView;
import com.bravimex.weather.widget.SunriseComponent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Handles clicks for its own back and rotation buttons. The view fields are filled by bindViews,
 * and the data fields are filled by loadWeather and updateForecastList.
 */
public class WeatherForecastActivity extends Activity implements View.OnClickListener {

    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy, so each
     * registration is paired with exactly one unregister.
     */
    private WeatherReceiver weatherReceiver = new WeatherReceiver();

    /**
     * Read from the configuration in onCreate; isCompactLayout uses it to treat portrait as the
     * compact layout.
     */
    private int orientation;

    /**
     * Weather background
     */
    private FrameLayout weatherBackground;

    /**
     * Spacer sized to the status bar height
     */
    private View statusBarHeightView;

    /**
     * Spacer sized to the navigation bar height
     */
    private View bottomCushion;

    /**
     * City information layout
     */
    private RelativeLayout currentCityLayout;
    private ImageView locationIcon;
    private TextView currentCityName;

    /**
     * Back button
     */
    private ImageButton backButton;

    /**
     * Screen rotation button
     */
    private ImageButton screenRotationButton;

    /**
     * Day bar which contains the daily forecasts
     */
    private RecyclerView dayRecyclerView;

    /**
     * Replaced by a new adapter on every updateForecastList call; the item click listener reads
     * this field, not a captured instance.
     */
    private ForecastAdapter forecastAdapter;

    /**
     * Weather info of forecasts
     */
    private List<Forecast> forecastDays;

    /**
     * Background manager
     */
    private WeatherResources backgroundManager;

    /**
     * Singleton that supplies the current city's query options and its cached WeatherInfo.
     */
    private CityWeatherManager weatherManager;

    /**
     * The current selected position
     */
    private int selectedDayIndex = 0;

    /**
     * Geo id of the displayed city
     */
    private String cityId;

    /**
     * Sunrise and sunset information layout
     */
    private SunriseComponent sunriseComponent;
    private MoreForecastView cloudView;
    private MoreForecastView realFeelView;

    /**
     * The timezone ID is specifically for individual forecasts.
     */
    private String timeZoneId;

    private LinearLayout forecastTopLayout;
    private LinearLayout forecastBottomLayout;
    private View topLineView;
    private View bottomLineView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        orientation = getResources().getConfiguration().orientation;
        setFullScreenUi();
        setContentView(R.layout.activity_weather_forecast);

        // Returns the Integer boxed by onRetainNonConfigurationInstance when the activity is
        // recreated, for example after rotation. It is null on a fresh launch, so the index stays
        // 0.
        Object data = getLastNonConfigurationInstance();
        if (data != null) {
            selectedDayIndex = (Integer) data;
        }

        // bindViews must run before setListeners and loadWeather, because both use the bound
        // views.
        bindViews();
        setListeners();
        // Passing false makes loadWeather always rebuild the day list, which the first draw needs.
        loadWeather(false);

        // Registered after the first load, so any later broadcast triggers a reload against views
        // that are already filled.
        registerWeatherReceiver();
    }

    private void registerWeatherReceiver() {
        IntentFilter filter = new IntentFilter();
        // Must match the action that WeatherReceiver.onReceive checks; changing one without the
        // other stops refreshes.
        filter.addAction("com.bravimex.weather2.AUTO_UPDATED_BROADCAST");
        registerReceiver(weatherReceiver, filter);
    }

    private void setFullScreenUi() {

        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // These flags let content draw behind the status and navigation bars. That is why
            // statusBarHeightView and bottomCushion are sized to those bars in
            // updateSystemBarHeights. They are applied only on API 21 and later.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    private void bindViews() {
        weatherBackground = (FrameLayout) findViewById(R.id.weather_background);
        statusBarHeightView = findViewById(R.id.status_bar_height);
        bottomCushion = findViewById(R.id.bottom_cushion);
        currentCityLayout = (RelativeLayout) findViewById(R.id.current_city_layout);
        locationIcon = (ImageView) findViewById(R.id.location_icon);
        currentCityName = (TextView) findViewById(R.id.current_city_name);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        screenRotationButton = (ImageButton) findViewById(R.id.ibtn_screen_rotation);
        // Shown here and then hidden for multi-window just below; onMultiWindowModeChanged shows
        // it again when multi-window mode ends.
        screenRotationButton.setVisibility(View.VISIBLE);
        dayRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_days);
        forecastTopLayout = (LinearLayout) findViewById(R.id.weather_forecast_top);
        topLineView = findViewById(R.id.view_line_top);
        bottomLineView = findViewById(R.id.view_line_bottom);
        sunriseComponent = (SunriseComponent) findViewById(R.id.sunrise_component);
        cloudView = (MoreForecastView) findViewById(R.id.cloud);
        realFeelView = (MoreForecastView) findViewById(R.id.realfeel);
        forecastBottomLayout = (LinearLayout) findViewById(R.id.ly_forecast_bottom);

        //Multi window does not support rotation button, which is hidden here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInMultiWindowMode()) {
                screenRotationButton.setVisibility(View.GONE);
            }
        }
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        screenRotationButton.setOnClickListener(this);
    }

    private void loadWeather(boolean needReload) {
        backgroundManager = WeatherResources.getInstance();
        weatherManager = CityWeatherManager.getInstance();
        // With no current city there is nothing to show, so the activity finishes and returns
        // before any view is touched.
        QueryOptions currentQuery = weatherManager.getCurrentCity();

        if (currentQuery == null) {
            finish();
            return;
        }
        // May be null; updateBackground skips it, and updateForecastList falls back to ten
        // placeholder days.
        WeatherInfo weatherInfo = weatherManager.getWeatherInfo(currentQuery.getCityId());

        updateBackground(weatherInfo);

        if (isCompactLayout()) {
            updateCityInfo(currentQuery);

            //restore layout
            forecastTopLayout.setVisibility(View.VISIBLE);
            topLineView.setVisibility(View.VISIBLE);
            bottomLineView.setVisibility(View.VISIBLE);
            forecastBottomLayout.setVisibility(View.VISIBLE);
        } else {
            //hide the top and bottom sections in landscape.
            forecastTopLayout.setVisibility(View.GONE);
            topLineView.setVisibility(View.GONE);
            bottomLineView.setVisibility(View.GONE);
            forecastBottomLayout.setVisibility(View.GONE);
        }

        //On a reload, the forecast days are only rebuilt when no city id is known yet.
        if (!needReload || NumberParser.isEmpty(cityId)) {
            // cityId is taken from getSourceType, and only when a condition is present. It is what
            // lets a later reload skip rebuilding the list.
            if (weatherInfo != null && weatherInfo.getCondition() != null) {
                cityId = weatherInfo.getSourceType();
            }

            // Prefers the forecast location's zone and otherwise falls back to the device default.
            // The result is used when parsing sunrise and sunset in updateSunAndFeelInfo.
            if (weatherInfo != null && weatherInfo.getLocation() != null && !NumberParser.isEmpty(weatherInfo.getLocation().timeZone)) {
                timeZoneId = weatherInfo.getLocation().timeZone;
            } else {
                timeZoneId = TimeZone.getDefault().getID();
            }
            updateForecastList(weatherInfo);
        }
    }

    private void updateBackground(WeatherInfo weatherInfo) {
        // accCode goes through Integer.valueOf, so a non-numeric code throws NumberFormatException
        // rather than being skipped.
        if (weatherInfo != null && !TextUtils.isEmpty(weatherInfo.getCondition().accCode)) {
            int weatherCode = Integer.valueOf(weatherInfo.getCondition().accCode);
            TimeOfDay category = getWeatherEffectCategory(weatherInfo);

            int resid = backgroundManager.getBackgroundResource(weatherCode, category);
            // -1 means no background matched the code and time of day, so the current background
            // is kept.
            if (resid != -1)
                weatherBackground.setBackgroundResource(resid);
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        // Runs only when multi-window mode ends. In landscape the layout switches from compact to
        // wide, so the view is reloaded to hide the top and bottom sections and to rebuild the
        // adapter with 10 columns. The spacers and margin are also recomputed. In portrait both
        // modes are compact, so only the rotation button changes.
        if (!isInMultiWindowMode) {
            if (!isCompactLayout()) {
                loadWeather(false);

                //Back in single window mode in landscape: refresh the system bar spacers and the list margin.
                updateSystemBarHeights();
                updateListMargin();
            }
            screenRotationButton.setVisibility(View.VISIBLE);
        }
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    /**
     * Examples: portrait gives true, landscape in multi-window on API 24 or later gives true, and
     * landscape in a single window gives false.
     */
    private boolean isCompactLayout() {
        boolean isMultiWindowMode = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isMultiWindowMode = isInMultiWindowMode();
        }

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        }
        return isMultiWindowMode;
    }

    /**
     * Starts as Day and switches to Night when the current time in the location's zone sorts
     * before sunrise or after sunset. If either sunrise or sunset is empty it stays Day. The
     * comparison is a string compareTo on the DateUtils outputs, so it is lexicographic.
     */
    private TimeOfDay getWeatherEffectCategory(WeatherInfo weatherInfo) {
        TimeOfDay category = TimeOfDay.Day;
        if (!TextUtils.isEmpty(weatherInfo.getAstronomy().sunrise)
                && !TextUtils.isEmpty(weatherInfo.getAstronomy().sunset)) {
            String sunRiseTime = DateUtils.formatTime(weatherInfo.getAstronomy()
                    .sunrise);
            String sunSetTime = DateUtils.formatTime(weatherInfo.getAstronomy()
                    .sunset);
            String now = DateUtils.formatTimeInZone(weatherInfo.getLocation().timeZone,
                    System.currentTimeMillis());

            if (now.compareTo(sunRiseTime) < 0
                    || now.compareTo(sunSetTime) > 0) {
                category = TimeOfDay.Night;
            }
        }
        Logger2.log("WeatherForecastActivity", "getWeatherEffectCategory : category == " + category);
        return category;
    }

    private void updateForecastList(WeatherInfo weatherInfo) {
        //get timeZoneId
        String todayTimeZoneId = TimeZone.getDefault().getID();
        if (weatherInfo != null) {
            todayTimeZoneId = (weatherInfo.getLocation() != null && !NumberParser
                    .isEmpty(weatherInfo.getLocation().timeZone)) ? weatherInfo.getLocation().timeZone
                    : todayTimeZoneId;

            ArrayList<Forecast> list = weatherInfo.getForecasts();
            if (list != null && list.size() > 0) {
                if (forecastDays == null) {
                    forecastDays = new ArrayList<>();
                } else {
                    forecastDays.clear();
                }

                forecastDays.addAll(list);

                //The list may be not complete, and fill up to 10 days with empty data
                if (forecastDays.size() < 10) {
                    int oriSize = forecastDays.size();
                    for (int i = 0; i < 10 - oriSize; i++) {
                        Forecast emptyForecast = new Forecast();
                        if(oriSize > 0) {
                            long lastDayInMillis = forecastDays.get(oriSize - 1).date;
                            if(lastDayInMillis > 0) {
                                // The offset is computed in int before it is widened to long. The
                                // largest case, i = 9, gives 10 × 86,400,000 = 864,000,000, which
                                // fits.
                                emptyForecast.date = lastDayInMillis + (i + 1) * 24 * 60 * 60 * 1000;
                            }
                        }
                        forecastDays.add(emptyForecast);
                    }
                }
            } else {
                fillEmptyForecasts();
            }
        } else {
            fillEmptyForecasts();
        }
        setupForecastAdapter(forecastDays, todayTimeZoneId);

        // forecastDays always holds at least 10 entries at this point, so a restored index from 0
        // to 9 is in range.
        updateSunAndFeelInfo(
                timeZoneId, forecastDays.get(selectedDayIndex));
    }

    private void setupForecastAdapter(List<Forecast> days, String timeZoneId) {
        int maxTemp;
        int minTemp;

        // days always has at least 10 entries here, so get(0) is safe; the first day seeds both
        // extremes.
        Forecast firstDay = days.get(0);
        // minTemp is seeded from high and ends up holding the largest high. maxTemp is seeded
        // from low and ends up holding the smallest low. They go to the adapter positionally
        // in this order, so swapping them here changes what the adapter receives.
        minTemp = NumberParser.parseInt(firstDay.high);
        maxTemp = NumberParser.parseInt(firstDay.low);

        for (Forecast forecast : days) {
            int tData = NumberParser.parseInt(forecast.high);
            int tDataMin = NumberParser.parseInt(forecast.low);
            if (tData > minTemp) {
                minTemp = tData;
            }
            if (tDataMin < maxTemp) {
                maxTemp = tDataMin;
            }
        }

        // The layout manager is created only once, so later reloads replace the adapter but keep
        // the horizontal layout manager.
        if (dayRecyclerView.getLayoutManager() == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            dayRecyclerView.setLayoutManager(layoutManager);
        }

        //number of day columns visible on one screen
        if (isCompactLayout()) {
            // selectedDayIndex is passed so that a selection restored after rotation is
            // highlighted again.
            forecastAdapter = new ForecastAdapter(this,
                    days, maxTemp, minTemp, selectedDayIndex, 5.5F,false, timeZoneId);
        } else {
            forecastAdapter = new ForecastAdapter(this,
                    days, maxTemp, minTemp, selectedDayIndex, 10.0F,false, timeZoneId);
        }
        dayRecyclerView.setAdapter(forecastAdapter);

        // A click stores the position in selectedDayIndex, which keeps the selection across
        // rotation, and then redraws the sun details for that day.
        forecastAdapter.setOnItemClickListener(new ForecastAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                if (forecastAdapter != null) {
                    selectedDayIndex = position;
                    forecastAdapter.setSelectedPosition(position);
                    updateSunAndFeelInfo(WeatherForecastActivity.this.timeZoneId, forecastDays.get(selectedDayIndex));
                }
            }
        });
    }

    /**
     * Rebuilds the list in place with ten Forecast objects whose fields are left at their
     * defaults. This keeps setupForecastAdapter and the index lookup in range when there is no
     * data.
     */
    private void fillEmptyForecasts() {
        if (forecastDays == null) {
            forecastDays = new ArrayList<>();
        } else {
            forecastDays.clear();
        }

        for (int i = 0; i < 10; i++) {
            Forecast emptyForecast = new Forecast();
            forecastDays.add(emptyForecast);
        }
    }

    /**
     * Called only in the compact layout; in the wide layout the city header keeps whatever
     * visibility it already had.
     */
    private void updateCityInfo(QueryOptions currentQuery) {
        currentCityLayout.setVisibility(View.VISIBLE);
        currentCityName.setText(currentQuery.getName());
        if (currentQuery.isLocated()) {
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Spacers and the margin are recomputed on every resume, so a recreated activity in a new
        // orientation picks up the right sizes.
        updateSystemBarHeights();
        updateListMargin();
        ScreenTracker.trackScreen(this);
    }

    private void updateListMargin() {
        Locale locale = Locale.getDefault();
        int layoutDirection = TextUtils.getLayoutDirectionFromLocale(locale);
        boolean isNeedRTL = (layoutDirection == View.LAYOUT_DIRECTION_RTL);
        //in right-to-left locales with a navigation bar, outside the compact layout, shift the list start past the navigation bar.
        if (SettingsUtils.hasNavigationBar(this) && isNeedRTL) {
            if(isCompactLayout()) {
                ((LinearLayout.LayoutParams) dayRecyclerView.getLayoutParams()).setMarginStart(0);
            } else {
                ((LinearLayout.LayoutParams) dayRecyclerView.getLayoutParams()).setMarginStart(getSystemDimen("navigation_bar_height"));
            }
        } else {
            ((LinearLayout.LayoutParams) dayRecyclerView.getLayoutParams()).setMarginStart(0);
        }
    }

    private void updateSystemBarHeights() {
        // Below API 19 the spacers are left at their layout sizes.
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        // Space for the navigation bar is reserved at the bottom only in the compact layout. In
        // the wide layout the cushion is hidden, and updateListMargin adds a start margin instead
        // for right-to-left locales.
        if (SettingsUtils.hasNavigationBar(this) && isCompactLayout()) {
            ViewGroup.LayoutParams params = bottomCushion.getLayoutParams();
            params.height = getSystemDimen("navigation_bar_height");
            bottomCushion.setLayoutParams(params);
            bottomCushion.setVisibility(View.VISIBLE);
        } else {
            bottomCushion.setVisibility(View.GONE);
        }

        ViewGroup.LayoutParams params2 = statusBarHeightView.getLayoutParams();
        params2.height = getSystemDimen("status_bar_height");
        statusBarHeightView.setLayoutParams(params2);
    }

    private int getSystemDimen(String dimenName) {
        int height = 0;
        // getIdentifier returns 0 when the platform has no such dimension, so the method returns 0
        // pixels instead of failing.
        int resourceId = getResources().getIdentifier(dimenName, "dimen", "android");
        if (resourceId > 0) {
            height = getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    public static void start(Context context) {
        Intent starter = new Intent();
        // An explicit intent with no extras; the screen reads its city from CityWeatherManager
        // instead.
        starter.setClass(context, WeatherForecastActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ibtn_screen_rotation:
                // Locks the orientation to landscape, which recreates the activity in the wide
                // layout. The lock stays until onBackPressed requests portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }

    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Boxes the index as an Integer, which matches the cast in onCreate.
        return (Object) selectedDayIndex;
    }

    @Override
    public void onBackPressed() {
        // In the compact layout, back closes the screen. In the wide layout it first returns to
        // portrait, so a second back is needed to leave.
        if (isCompactLayout()) {
            finish();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Paired with the registration in onCreate; a second unregister of the same receiver would
        // throw IllegalArgumentException.
        unregisterWeatherReceiver();
    }

    private void unregisterWeatherReceiver() {
        unregisterReceiver(weatherReceiver);
    }

    private void updateSunAndFeelInfo(String timeZoneId, Forecast forecast) {
        long sunrise = 0;
        long sunset = 0;

        //fall back to the default time zone
        if (TextUtils.isEmpty(this.timeZoneId)) {
            this.timeZoneId = TimeZone.getDefault().getID();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone(this.timeZoneId));

        // forecast.pop and forecast.moonrise are parsed as sunrise and sunset using the pattern
        // above, in timeZoneId. If the second parse fails, sunrise keeps its parsed value and
        // sunset stays 0.
        if (!TextUtils.isEmpty(forecast.pop) && !TextUtils.isEmpty(forecast.moonrise)) {
            try {
                sunrise = sdf.parse(forecast.pop).getTime();
                sunset = sdf.parse(forecast.moonrise).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        sunriseComponent.setTimeZone(timeZoneId);
        sunriseComponent.setSunriseTime(sunrise);
        sunriseComponent.setSunsetTime(sunset);

        // Shows the no-data text when either source object or its value is missing. Otherwise it
        // shows details.visibilityMin between the parsed sunrise and sunset, and extras.ozoneMax
        // at other times. When both times are 0, the daytime test fails, so ozoneMax is shown.
        if(forecast.details == null || forecast.extras == null || TextUtils.isEmpty(forecast.details.visibilityMin) || TextUtils.isEmpty(forecast.extras.ozoneMax)){
            cloudView.setContent(getString(R.string.more_forecast_no_data) + "%");
        }else{
            //content in cloud
            long currentTime = System.currentTimeMillis();
            if(currentTime > sunrise && currentTime < sunset) {
                cloudView.setContent(forecast.details.visibilityMin + "%");
            } else {
                cloudView.setContent(forecast.extras.ozoneMax + "%");
            }
        }

        /***content in realfeel***/
        String content;
        if (TextUtils.isEmpty(forecast.moonset) || TextUtils.isEmpty(forecast.moonPhase)) {
            content = getString(R.string.more_forecast_real_feel_none);
        } else {
            // Both values go through SettingsUtils.convertTemperature and then Float.valueOf,
            // which throws NumberFormatException on non-numeric text. Casting to int truncates
            // toward zero, so -2.7 becomes -2 and 21.9 becomes 21.
            String convertTempMin = SettingsUtils.convertTemperature(forecast.moonset, this);
            String convertTempMax = SettingsUtils.convertTemperature(forecast.moonPhase, this);
            float minTemp = Float.valueOf(convertTempMin);
            float maxTemp = Float.valueOf(convertTempMax);
            content = getString(R.string.more_forecast_real_feel,
                    (int) minTemp, (int) maxTemp);
        }
        realFeelView.setContent(content);
    }

    /**
     * A non-static inner class, so each receiver belongs to one activity instance and reloads that
     * instance's views.
     */
    public class WeatherReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null
                    && intent.getAction()
                    .equals("com.bravimex.weather2.AUTO_UPDATED_BROADCAST")) {
                // Passing true keeps the current day list and selection once cityId is known, and
                // refreshes only the background and layout sections.
                loadWeather(true);
            }
        }
    }
}
