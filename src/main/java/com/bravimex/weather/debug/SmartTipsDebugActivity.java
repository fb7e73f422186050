/*
 * Debug screen for smart weather notifications. Each onResume reloads the views: the located or
 * current city's WeatherInfo supplies the alert and solarRadiation texts for two editable fields,
 * TipsPreferences the last alert and forecast times, and AppConfig the notification interval. The
 * confirm button writes the edited texts back through CityWeatherManager. Two buttons run a
 * SmartNotifyTask for the alert or the forecast action, and two reset labels set the stored times
 * to 0.
 */
package com.bravimex.weather.debug;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.weather.CityWeatherManager;
import com.bravimex.weather.R;
import com.bravimex.weather.config.AppConfig;
import com.bravimex.weather.core.model.QueryOptions;
import com.bravimex.weather.core.model.WeatherInfo;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.tips.SmartNotifyTask;
import com.bravimex.weather.tips.TipsPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SmartTipsDebugActivity extends Activity implements View.OnClickListener{

    private static final String TAG = SmartTipsDebugActivity.class.getName();
    private Context appContext;
    private CityWeatherManager weatherManager;
    /**
     * Holds the last WeatherInfo loaded by refreshViews and is what saveEdits modifies; it stays
     * null until a city is found.
     */
    private WeatherInfo cityData = null;
    private TipsPreferences tipsManager;

    private TextView cityText;

    private EditText alertEdit;
    private EditText forecastEdit;

    private TextView alertTimeText;
    private TextView forecastTimeText;
    private TextView intervalText;

    private Button confirmButton;
    private Button alertButton;
    private Button forecastButton;
    private TextView alertResetText;
    private TextView forecastResetText;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_debug_smart_debug);

        // The display metrics are only logged, to check the device's screen values.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;
        float x = dm.widthPixels;
        float y = dm.heightPixels;

        Logger2.debug(TAG, "density: %f, xdpi:%f, ydpi:%f, x:%f, y:%f", density, xdpi, ydpi, x, y);

        appContext = getApplicationContext();
        weatherManager = CityWeatherManager.getInstance();
        tipsManager = TipsPreferences.getInstance(appContext);

        cityText = (TextView) findViewById(R.id.city);
        alertEdit = (EditText) findViewById(R.id.alert);
        forecastEdit = (EditText) findViewById(R.id.forecast);
        alertTimeText = (TextView) findViewById(R.id.alert_time);
        forecastTimeText = (TextView) findViewById(R.id.forecast_time);
        intervalText = (TextView) findViewById(R.id.forecast_interval);
        confirmButton = (Button) findViewById(R.id.confirm);
        alertButton = (Button) findViewById(R.id.alert_button);
        forecastButton = (Button) findViewById(R.id.forecast_button);
        alertResetText = (TextView) findViewById(R.id.alert_reset);
        forecastResetText = (TextView) findViewById(R.id.forecast_reset);

        confirmButton.setOnClickListener(this);
        alertButton.setOnClickListener(this);
        forecastButton.setOnClickListener(this);
        alertResetText.setOnClickListener(this);
        forecastResetText.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so values changed while the screen was away appear on return.
        refreshViews();
    }

    private void refreshViews() {
        QueryOptions cityInfo = weatherManager.getLocatedCity();
        // The located city takes priority, with the current city as the fallback.
        if (cityInfo == null){
            cityInfo = weatherManager.getCurrentCity();
        }

        // When neither city exists, cityData is not reset, so an earlier loaded city stays shown
        // and editable.
        if (cityInfo != null){
            cityData = weatherManager.getWeatherInfo(cityInfo.getCityId());
        }

        if (cityData != null) {

            String location = cityData.getLocation().cityName;
            // An empty location name falls back to the WeatherInfo's own city name. If both are
            // empty, the label keeps its previous text.
            if (TextUtils.isEmpty(location)){
                location = cityData.getCityName();
            }
            if (!TextUtils.isEmpty(location)){
                cityText.setText(location);
            }

            String alert = cityData.getCondition().alertText;
            if (!TextUtils.isEmpty(alert)) {
                alertEdit.setText(alert);
                Editable etext = alertEdit.getText();
                // Places the cursor after the loaded text, so typing appends to it.
                Selection.setSelection(etext, etext.length());
            } else {
                alertEdit.setHint("No data, please input!");
            }

            // The forecast field edits the condition's solarRadiation value, which saveEdits
            // writes back.
            String forecast = cityData.getCondition().solarRadiation;
            if (!TextUtils.isEmpty(forecast)) {
                forecastEdit.setText(forecast);
                Editable etext = forecastEdit.getText();
                Selection.setSelection(etext, etext.length());
            } else {
                forecastEdit.setHint("No data, please input!");
            }

        }

        long lastTime = tipsManager.getLastAlertTime();
        String timeStr = "0";
        // A stored time of 0 or less shows "0", the same text the reset handlers set.
        if (lastTime > 0){
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = new Date(lastTime);
            timeStr = formatter.format(date);
        }
        alertTimeText.setText(timeStr);

        lastTime = tipsManager.getLastForecastTime();
        timeStr = "0";
        if (lastTime > 0){
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = new Date(lastTime);
            timeStr = formatter.format(date);
        }
        forecastTimeText.setText(timeStr);

        // The default is 48 h in ms, 172,800,000, which fits in an int. Dividing by 3,600,000
        // gives whole hours, so the default shows "48 Hour" and 90 minutes would show "1 Hour".
        long duration = AppConfig.getNotificationDur(appContext, 48 * 60 * 60 * 1000);
        String hours = String.format(Locale.ENGLISH, "%d Hour", duration / (60*60*1000));
        intervalText.setText(hours);
    }

    @Override
    public void onClick(View v) {
        if (v == confirmButton){
            saveEdits();
        }else if (v == alertButton){
            SmartNotifyTask smartNotifyTask = new SmartNotifyTask(appContext,
                    AppConfig.getInstance(appContext).isDebug());
            // Runs on the thread pool executor rather than the serial default, so it is not queued
            // behind other AsyncTasks. The action string selects the alert notification.
            smartNotifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "com.bravimex.weather.tips.ACTION_SMART_ALERT");
        }else if(v == forecastButton){
            SmartNotifyTask smartNotifyTask = new SmartNotifyTask(appContext,
                    AppConfig.getInstance(appContext).isDebug());
            smartNotifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "com.bravimex.weather.tips.ACTION_SMART_FORECAST");
        }else if(v == alertResetText){
            // Stores 0 as the last alert time and shows "0", matching how refreshViews displays a
            // time that is not positive.
            TipsPreferences.getInstance(getApplicationContext()).setLastAlertTime(0);
            alertTimeText.setText("0");
        }else if(v == forecastResetText){
            TipsPreferences.getInstance(getApplicationContext()).setLastForecastTime(0);
            forecastTimeText.setText("0");
        }
    }

    private void saveEdits(){
        // There is nothing to save until refreshViews has loaded a city.
        if (cityData == null) {
            return;
        }
        String alert = alertEdit.getText().toString();
        // An empty field leaves the existing value unchanged, so a text cannot be cleared from
        // this screen.
        if (!TextUtils.isEmpty(alert)) {
            cityData.getCondition().alertText = alert;
        }

        String forecast = forecastEdit.getText().toString();
        if (!TextUtils.isEmpty(forecast)) {
            cityData.getCondition().solarRadiation = forecast;
        }

        // Saves the modified WeatherInfo through the manager, then confirms with a toast.
        weatherManager.updateWeatherInfo(cityData);
        Toast.makeText(appContext, "Edit data successfully!", Toast.LENGTH_SHORT).show();
    }
}
