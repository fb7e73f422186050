/*
 * Shows a full-screen page of the current city's present weather, with a background chosen by
 * weather code and by whether it is day or night. onCreate looks up the views, then refreshWeather
 * reads the current city and its stored WeatherInfo from the CityWeatherManager singleton and
 * writes them into those views through bindCityInfo, updateBackground and bindWeatherInfo. A
 * receiver registered for the activity's whole lifetime reruns that refresh on each auto-update
 * broadcast. The layout is drawn under the system bars, so onResume sizes two spacer views to the
 * bar heights and picks temperature text sizes for multi-window mode. Missing values show as "--"
 * placeholders, and optional sections are hidden.
 */
package com.bravimex.weather.realtime.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.weather.CityWeatherManager;
import com.bravimex.weather.R;
import com.bravimex.weather.analytics.ScreenTracker;
import com.bravimex.weather.core.model.QueryOptions;
import com.bravimex.weather.core.model.WeatherInfo;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.locale.DateUtils;
import com.bravimex.weather.locale.SettingsUtils;
import com.bravimex.weather.realtime.widget.TemperatureLayout;
import com.bravimex.weather.ui.WeatherResources;
import com.bravimex.weather.ui.effect.TimeOfDay;

import java.util.ArrayList;
import java.util.Locale;

public class WeatherRealTimeActivity extends Activity implements
        View.OnClickListener {

    /**
     * Receives the weather background image chosen in updateBackground.
     */
    private FrameLayout backgroundLayout;

    /**
     * Spacer views that applyWindowInsets sizes to the status bar and navigation bar heights,
     * because setImmersiveUi lets content draw behind those bars.
     */
    private View statusBarView;
    private View bottomCushionView;

    private RelativeLayout cityLayout;
    private ImageView locationIcon;
    private TextView cityNameText;

    private ImageButton backButton;

    private TemperatureLayout realFeelTempLayout;
    private ImageView weatherTypeIcon;
    private TemperatureLayout weatherTempLayout;
    private TextView maxTempText;
    private TextView minTempText;
    private LinearLayout pm25Layout;
    private TextView pm25Text;

    private TextView windText;
    private TextView uvText;
    private TextView visibilityText;
    private TextView pressureText;
    private TextView pressureTendencyText;
    private TextView dewPointText;
    private TextView humidityText;
    private TextView cloudCoverText;
    private TextView ceilingText;

    private LinearLayout warningLayout;
    private TextView warningText;
    private LinearLayout tempRightLayout;

    /**
     * Both singletons are fetched again on every refreshWeather call and are null until the first
     * call.
     */
    private WeatherResources uiSettings;
    private CityWeatherManager weatherManager;

    /**
     * Created with the activity. It is registered in onCreate and released in onDestroy, so the
     * two calls must stay paired.
     */
    private WeatherReceiver weatherReceiver = new WeatherReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before setContentView so the first layout pass already extends
        // under the system bars.
        setImmersiveUi();
        setContentView(R.layout.activity_weather_realtime);

        // Views must be looked up before the listener setup and the first refresh, because both
        // dereference these fields.
        findViews();

        setupListeners();

        refreshWeather();

        registerWeatherReceiver();
    }

    /**
     * Listens for the auto-update broadcast from onCreate until onDestroy, so updates are also
     * received while the activity is stopped.
     */
    private void registerWeatherReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bravimex.weather2.AUTO_UPDATED_BROADCAST");
        registerReceiver(weatherReceiver, filter);
    }

    private void unregisterWeatherReceiver() {
        unregisterReceiver(weatherReceiver);
    }

    /**
     * A non-static inner class, so it can call refreshWeather on its enclosing activity. A
     * receiver registered this way without a handler runs on the main thread, which makes the view
     * updates allowed.
     */
    public class WeatherReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.bravimex.weather2.AUTO_UPDATED_BROADCAST")) {
                refreshWeather();
            }
        }

    }

    /**
     * Only the back button gets a click listener, so onClick handles only that id.
     */
    private void setupListeners() {
        backButton.setOnClickListener(this);
    }

    private void findViews() {
        backgroundLayout = findViewById(R.id.weather_background);
        statusBarView = findViewById(R.id.status_bar_height);
        bottomCushionView = findViewById(R.id.bottom_cushion);
        cityLayout = findViewById(R.id.current_city_layout);
        locationIcon = findViewById(R.id.location_icon);
        cityNameText = findViewById(R.id.current_city_name);

        backButton = findViewById(R.id.btn_back);

        realFeelTempLayout = findViewById(R.id.tl_realfeel_temp);
        weatherTypeIcon = findViewById(R.id.iv_weather_type);
        weatherTempLayout = findViewById(R.id.tl_weather_temp);
        maxTempText = findViewById(R.id.weather_max_temp);
        minTempText = findViewById(R.id.weather_min_temp);
        pm25Layout = findViewById(R.id.ly_pm_25);
        pm25Text = findViewById(R.id.weather_pm_25);

        windText = findViewById(R.id.tv_realtime_wind_value);
        uvText = findViewById(R.id.tv_realtime_uv_value);
        visibilityText = findViewById(R.id.tv_realtime_visibility_value);
        pressureText = findViewById(R.id.tv_realtime_pressure_value);
        pressureTendencyText = findViewById(R.id.tv_realtime_pressure_tendency);
        dewPointText = findViewById(R.id.tv_realtime_dewpoint_value);
        humidityText = findViewById(R.id.tv_realtime_humidity_value);
        cloudCoverText = findViewById(R.id.tv_realtime_cloudcover_value);
        ceilingText = findViewById(R.id.tv_realtime_ceiling_value);

        warningLayout = findViewById(R.id.ly_weather_warning);
        warningText = findViewById(R.id.tv_realtime_warning_text);
        tempRightLayout = findViewById(R.id.ly_temp_right);
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyWindowInsets();
        ScreenTracker.trackScreen(this);
        updateTempSizes();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * If there is no current city, the screen closes. If the stored weather has no condition or no
     * weather code, the city name is updated but the weather views keep their previous or layout
     * values.
     */
    private void refreshWeather() {
        uiSettings = WeatherResources.getInstance();
        weatherManager = CityWeatherManager.getInstance();

        QueryOptions currentCity = weatherManager.getCurrentCity();
        if (currentCity == null) {
            finish();
        } else {
            bindCityInfo(currentCity);

            final WeatherInfo weatherInfo = weatherManager.getWeatherInfo(currentCity.getCityId());

            if (weatherInfo != null && weatherInfo.getCondition() != null
                    && !TextUtils.isEmpty(weatherInfo.getCondition().accCode)) {
                // A broadcast binds again, as the stored weather or the current city may have changed
                updateBackground(weatherInfo);
                bindWeatherInfo(weatherInfo);
            }
        }
    }

    /**
     * Returns null for missing text or text that Float.valueOf rejects. The exception is printed
     * and swallowed, so "12.5" gives 12.5f and "abc" gives null.
     */
    private Float parseNumber(String val) {
        Float result = null;
        try {
            if (!isEmptyValue(val)) {
                result = Float.valueOf(val);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * Mirrors updateTempSizes for live mode changes, swapping to the _multi dimensions for the
     * temperature digits, minus sign, degree icon and the left padding of the right-hand block.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        if (isInMultiWindowMode) {
            weatherTempLayout.setTempSize(getResources().getDimensionPixelSize(R.dimen.realtime_temp_text_size_multi));
            weatherTempLayout.setTempMinusSize(getResources().getDimensionPixelSize(R.dimen.realtime_temp_text_size_multi));
            weatherTempLayout.setTempIdotSize(getResources().getDimensionPixelSize(R.dimen.realtime_temp_icon_text_size_multi));
            tempRightLayout.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.realtime_weather_type_margin_s_multi), 0, 0, 0);
        } else {
            weatherTempLayout.setTempSize(getResources().getDimensionPixelSize(R.dimen.realtime_temp_text_size));
            weatherTempLayout.setTempMinusSize(getResources().getDimensionPixelSize(R.dimen.realtime_temp_text_size));
            weatherTempLayout.setTempIdotSize(getResources().getDimensionPixelSize(R.dimen.realtime_temp_icon_text_size));
            tempRightLayout.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.realtime_weather_type_margin_s), 0, 0, 0);
        }
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    /**
     * Picks the same sizes on resume. The API level guard exists because isInMultiWindowMode is
     * only available from Android N, and older devices keep the sizes from the layout.
     */
    private void updateTempSizes() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (isInMultiWindowMode()) {
                weatherTempLayout.setTempSize(getResources().getDimensionPixelSize(R.dimen.realtime_temp_text_size_multi));
                weatherTempLayout.setTempMinusSize(getResources().getDimensionPixelSize(R.dimen.realtime_temp_text_size_multi));
                weatherTempLayout.setTempIdotSize(getResources().getDimensionPixelSize(R.dimen.realtime_temp_icon_text_size_multi));
                tempRightLayout.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.realtime_weather_type_margin_s_multi), 0, 0, 0);
            } else {
                weatherTempLayout.setTempSize(getResources().getDimensionPixelSize(R.dimen.realtime_temp_text_size));
                weatherTempLayout.setTempMinusSize(getResources().getDimensionPixelSize(R.dimen.realtime_temp_text_size));
                weatherTempLayout.setTempIdotSize(getResources().getDimensionPixelSize(R.dimen.realtime_temp_icon_text_size));
                tempRightLayout.setPaddingRelative(getResources().getDimensionPixelSize(R.dimen.realtime_weather_type_margin_s), 0, 0, 0);
            }
        }
    }

    private void bindWeatherInfo(WeatherInfo weatherInfo) {
        // Despite the variable name, this holds the real-feel temperature text.
        String cityCode = weatherInfo.getCondition().getRealFeelTemperature();
        Float realFeelTemp = parseNumber(cityCode);

        String realFeel = "";
        if (realFeelTemp != null) {
            // The cast truncates toward zero before conversion, so "23.7" gives 23 and "-3.6"
            // gives -3. An unparsable value leaves the text empty.
            realFeel = localizeValue(Integer.toString((int) realFeelTemp.floatValue()));
        }
        realFeelTempLayout.setTempValue(realFeel);

        String weatherCode = weatherInfo.getCondition().accCode;
        int weatherCodeValue = 0;
        // An empty or "null" code falls back to 0 before the icon lookup.
        if (!isEmptyValue(weatherCode)) {
            weatherCodeValue = Integer.valueOf(weatherCode);
        }
        int typeIcon = uiSettings.getAccuWeatherIcon(weatherCodeValue);
        Drawable weatherTypeVector = ContextCompat.getDrawable(this, typeIcon);
        // Only vector icons are tinted to normal_weather_color, and other drawable types keep
        // their own colors.
        if (weatherTypeVector instanceof VectorDrawable) {
            weatherTypeVector.setColorFilter(ContextCompat.getColor(this, R.color.normal_weather_color), PorterDuff.Mode.SRC_IN);
        }
        weatherTypeIcon.setImageDrawable(weatherTypeVector);

        String temp = weatherInfo.getCondition().temp;
        weatherTempLayout.setTempValue(localizeValue(temp));

        // The "--" placeholders remain when there is no forecast, the first entry is null, or its
        // value is missing. Otherwise the converted value gets a degree sign, so a converted 30
        // shows as "30°".
        String maxTemp = "--";
        String minTemp = "--";

        ArrayList<WeatherInfo.Forecast> forecasts = weatherInfo.getForecasts();
        if (forecasts != null && forecasts.size() > 0) {
            WeatherInfo.Forecast forecast = forecasts.get(0);
            if (forecast != null) {
                if (!isEmptyValue(forecast.high)) {
                    maxTemp = String.format(Locale.getDefault(), "%s\u00B0", localizeValue(forecast.high));
                }
                if (!isEmptyValue(forecast.low)) {
                    minTemp = String.format(Locale.getDefault(), "%s\u00B0", localizeValue(forecast.low));
                }
            }
        }

        maxTempText.setText(maxTemp);

        minTempText.setText(minTemp);

        // Hidden first so a refresh without PM2.5 clears a value shown earlier. INVISIBLE keeps
        // the row's space in the layout.
        pm25Layout.setVisibility(View.INVISIBLE);
        if (weatherInfo.getAirQuality() != null) {
            String pm25 = weatherInfo.getAirQuality().pm25;
            if (!isEmptyValue(pm25)) {
                pm25Layout.setVisibility(View.VISIBLE);
                pm25Text.setText(pm25);
            }
        }

        // The placeholder reads "-- km/h" with a space, while a real speed such as "12" reads
        // "12km/h" without one.
        String wind = String.format(Locale.getDefault(), "%s km/h", "--");
        if (weatherInfo.getAtmosphere() != null && !isEmptyValue(weatherInfo.getAtmosphere().windSpeed)) {
            wind = String.format(Locale.getDefault(), "%skm/h", weatherInfo.getAtmosphere().windSpeed);
        }
        windText.setText(wind);

        // Joins the index and its text with two spaces: "5" and "Moderate" give "5  Moderate",
        // text alone gives "Moderate", and neither gives "--".
        String uv = "";
        if (!isEmptyValue(weatherInfo.getCondition().getUvIndex())) {
            uv = weatherInfo.getCondition().getUvIndex();
        }
        if (!isEmptyValue(weatherInfo.getCondition().getUvIndexText())) {
            if (!isEmptyValue(uv)) {
                uv = uv + "  ";
            }
            uv = uv + weatherInfo.getCondition().getUvIndexText();
        }
        if (isEmptyValue(uv)) {
            uv = "--";
        }
        uvText.setText(uv);

        String visibility = String.format(Locale.getDefault(), "%s km", "--");
        if (weatherInfo.getAtmosphere() != null && !isEmptyValue(weatherInfo.getAtmosphere().visibility)) {
            visibility = String.format(Locale.getDefault(), "%skm", weatherInfo.getAtmosphere().visibility);
        }
        visibilityText.setText(visibility);

        String pressure = String.format(Locale.getDefault(), "%s mb", "--");
        if (weatherInfo.getAtmosphere() != null && !isEmptyValue(weatherInfo.getAtmosphere().pressure)) {
            pressure = String.format(Locale.getDefault(), "%smb", weatherInfo.getAtmosphere().pressure);
        }
        pressureText.setText(pressure);

        // GONE removes the tendency text from the layout entirely when it is missing.
        String pressureTendency = weatherInfo.getCondition().getPressureTendency();
        if (!isEmptyValue(pressureTendency)) {
            pressureTendencyText.setVisibility(View.VISIBLE);
            pressureTendencyText.setText(pressureTendency);
        } else {
            pressureTendencyText.setVisibility(View.GONE);
        }

        // The dew point goes through the same temperature conversion as the other temperatures
        // before the degree sign is added.
        String dewPoint = "--";
        if (!isEmptyValue(weatherInfo.getCondition().getDewPoint())) {
            dewPoint = String.format(Locale.getDefault(), "%s\u00B0", localizeValue(weatherInfo.getCondition().getDewPoint()));
        }
        dewPointText.setText(dewPoint);

        String humidity = "--";
        if (weatherInfo.getAtmosphere() != null && !isEmptyValue(weatherInfo.getAtmosphere().humidity)) {
            humidity = weatherInfo.getAtmosphere().humidity + "%";
        }
        humidityText.setText(humidity);

        String cloudCover = "--";
        if (!isEmptyValue(weatherInfo.getCondition().cloudCover)) {
            cloudCover = weatherInfo.getCondition().cloudCover + "%";
        }
        cloudCoverText.setText(cloudCover);

        // A ceiling of "1200" with unit "m" shows as "1200m", and without a unit it shows as
        // "1200". The "-- m" placeholder is used only when the ceiling itself is missing.
        String ceiling = String.format(Locale.getDefault(), "%s m", "--");
        if (!isEmptyValue(weatherInfo.getCondition().getCeiling())) {
            ceiling = weatherInfo.getCondition().getCeiling();
            if (!isEmptyValue(weatherInfo.getCondition().getCeilingUnit())) {
                ceiling = ceiling + weatherInfo.getCondition().getCeilingUnit();
            }
        }
        ceilingText.setText(ceiling);

        String warning = weatherInfo.getCondition().alertText;
        // Reset to INVISIBLE on every bind so an alert from an earlier refresh does not linger
        // once it is gone.
        warningLayout.setVisibility(View.INVISIBLE);
        if (!isEmptyValue(warning)) {
            warningLayout.setVisibility(View.VISIBLE);
            warningText.setText(warning);
        }
    }

    /**
     * Every temperature shown passes through SettingsUtils.convertTemperature with this activity
     * as the context.
     */
    private String localizeValue(String value) {
        return SettingsUtils.convertTemperature(value, this);
    }

    /**
     * Also treats the literal four-letter text "null" as missing, alongside null and "".
     */
    private boolean isEmptyValue(String val) {
        return TextUtils.isEmpty(val) || "null".equals(val);
    }

    /**
     * The code is parsed as an integer and paired with day or night. A lookup result of -1 leaves
     * the current background unchanged.
     */
    private void updateBackground(WeatherInfo weatherInfo) {
        if (!TextUtils.isEmpty(weatherInfo.getCondition().accCode)) {
            int code = Integer.valueOf(weatherInfo.getCondition().accCode);
            TimeOfDay timeOfDay = getWeatherEffectCategory(weatherInfo);
            int backgroundResource = uiSettings.getBackgroundResource(code, timeOfDay);
            if (backgroundResource != -1) {
                backgroundLayout.setBackgroundResource(backgroundResource);
            }
        }
    }

    /**
     * Defaults to Day when sunrise or sunset is missing. Otherwise it compares the three time
     * strings lexicographically, which orders them correctly only when all share one zero-padded
     * 24-hour form. For example, with sunrise 06:12 and sunset 18:40, 21:05 sorts after sunset and
     * gives Night, while 12:00 gives Day.
     */
    private TimeOfDay getWeatherEffectCategory(WeatherInfo weatherInfo) {
        TimeOfDay category = TimeOfDay.Day;
        if (!TextUtils.isEmpty(weatherInfo.getAstronomy().sunrise)
                && !TextUtils.isEmpty(weatherInfo.getAstronomy().sunset)) {
            String sunrise = DateUtils.convert12To24Time(weatherInfo.getAstronomy().sunrise);
            String sunset = DateUtils.convert12To24Time(weatherInfo.getAstronomy().sunset);
            String localTime = DateUtils.formatTimeInZone(weatherInfo.getLocation().timeZone, System.currentTimeMillis());
            if (localTime.compareTo(sunrise) < 0 || localTime.compareTo(sunset) > 0) {
                category = TimeOfDay.Night;
            }
        }
        Logger2.debug("WeatherRealTimeActivity", "getWeatherEffectCategory : category == " + category);
        return category;
    }

    /**
     * Shows the city row and its name on every refresh.
     */
    private void bindCityInfo(QueryOptions city) {
        cityLayout.setVisibility(View.VISIBLE);
        cityNameText.setText(city.getName());
        // The location icon is shown only for the located city.
        if (city.isLocated()) {
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the content lay out behind the status and navigation bars, while LAYOUT_STABLE keeps
     * the insets constant as the bars show or hide. Called from onCreate before setContentView.
     */
    private void setImmersiveUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * Sizes the bottom spacer to the navigation bar, or hides it when there is none, and sizes the
     * top spacer to the status bar. This runs on each resume so the spacers match the current
     * system bars.
     */
    private void applyWindowInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (SettingsUtils.hasNavigationBar(this)) {
                ViewGroup.LayoutParams bottomLp = bottomCushionView.getLayoutParams();
                bottomLp.height = getSystemDimension("navigation_bar_height");
                bottomCushionView.setLayoutParams(bottomLp);

                bottomCushionView.setVisibility(View.VISIBLE);
            } else {
                bottomCushionView.setVisibility(View.GONE);
            }

            ViewGroup.LayoutParams statusBtLp = statusBarView.getLayoutParams();
            statusBtLp.height = getSystemDimension("status_bar_height");
            statusBarView.setLayoutParams(statusBtLp);
        }
    }

    /**
     * Looks up a platform dimension by name and returns 0 when it does not exist, which collapses
     * the spacer to no height.
     */
    private int getSystemDimension(String dimen) {
        final String pkg = "android";
        int id = getResources().getIdentifier(dimen, "dimen", pkg);
        if (id > 0) {
            return getResources().getDimensionPixelSize(id);
        }
        return 0;
    }

    /**
     * Launches this screen explicitly by class with no extras, since the city shown always comes
     * from CityWeatherManager.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WeatherRealTimeActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // The back button closes the screen the same way onBackPressed does.
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate, so broadcasts stop reaching this activity
        // once it is destroyed.
        unregisterWeatherReceiver();
    }

    @Override
    public void onBackPressed() {
        // Ends only this activity, matching the back button in the layout.
        finish();
    }
}
