/*
 * Application subclass that sets up the weather app's shared services. onCreate stores the
 * singleton and creates the DataService, then runs the full setup only in the main process, and
 * installs LeakCanary in every process. The main-process setup starts analytics, resources,
 * location, background services, tips alarms, the core with the DataService, themes and debug
 * preference syncing. A content observer on the current-weather URI feeds a debounced handler that
 * broadcasts a change and re-saves the current city. It also keeps the last full-screen ad manager
 * passed to onShow.
 */
package com.bravimex.weather.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;

import com.bravimex.weather.CityWeatherManager;
import com.bravimex.weather.ads.FullScreenAdManager;
import com.bravimex.weather.analytics.Analytics;
import com.bravimex.weather.background.CommonUtils;
import com.bravimex.weather.background.ProcessUtils;
import com.bravimex.weather.core.WeatherCore;
import com.bravimex.weather.core.model.QueryOptions;
import com.bravimex.weather.core.service.NetworkConfig;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.core.service.util.concurrent.DataService;
import com.bravimex.weather.core.service.model.UserSession;
import com.bravimex.weather.core.service.net.HttpRequest;
import com.bravimex.weather.core.service.net.WeatherApi;
import com.bravimex.weather.core.service.net.okhttp.OkHttpConnection;
import com.bravimex.weather.locale.SettingsUtils;
import com.bravimex.weather.provider.WeatherProvider;
import com.bravimex.weather.receiver.WeatherScreenReceiver;
import com.bravimex.weather.services.LocationHelper;
import com.bravimex.weather.speed.SpeedJobScheduler;
import com.bravimex.weather.tips.TipsAlarmManager;
import com.bravimex.weather.tips.TipsPreferences;
import com.bravimex.weather.ui.WeatherResources;
import com.bravimex.weather.wallpaper.WallpaperThemeCache;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

public class WeatherApplication extends Application implements FullScreenAdManager.ShowListener {
    /**
     * Assigned in onCreate; getInstance returns null before that.
     */
    private static WeatherApplication instance;
    private WeatherCore coreManager;
    private DataService serviceManager;
    private Typeface typeface;
    public LocationHelper locationService;
    private WeatherScreenReceiver screenReceiver;
    private ContentObserver weatherObserver;
    private TipsAlarmManager tipsManager;
    private RefWatcher refWatcher;
    private FullScreenAdManager callback;

    /**
     * Created without a Looper argument, so it uses the Looper of the thread that constructs the
     * application, which is the main thread. Message 1 broadcasts the current-weather-changed
     * action, and message 2 re-saves the current city when one exists.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Intent i = new Intent();
                    i.setAction("com.bravimex.weather.current.changed");
                    sendBroadcast(i);
                    Logger2.b("WeatherApplication", "WidgetUtils.ACTION_CURRENT_WEATHER_CHANGED");
                    break;
                case 2:
                    CityWeatherManager cityWeatherManager = CityWeatherManager.getInstance();
                    QueryOptions options = cityWeatherManager.getCurrentCity();
                    if (options != null) {
                        cityWeatherManager.saveCurrentCity(options);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        setupLegacy();
        super.onCreate();
        // Set before any setup so code run from initMainProcess can reach the application through
        // getInstance.
        instance = this;
        serviceManager = new DataService();

        // onCreate runs in every process of the app. Only the process whose name equals the
        // package name gets the full setup. Other processes, and a null process name, get only the
        // DataService and LeakCanary.
        String processName = ProcessUtils.getProcessName(this, Process.myPid());
        if (processName != null && processName.equals(getPackageName())) {
            initMainProcess();
        }

        refWatcher = LeakCanary.install(this);
    }

    private void initMainProcess() {
        Context context = getApplicationContext();
        SharedPreferences data = getSharedPreferences("weather_data", MODE_PRIVATE);
        // Written only when absent, so later launches keep the first recorded time.
        if (!data.contains("first_use_time")) {
            data.edit().putLong("first_use_time", System.currentTimeMillis()).apply();
        }

        // init analytics
        initCache(context);
        WeatherResources.getInstance().init(context);
        // init location service
        CityWeatherManager.getInstance().setContext(context);
        // Creates the helper before the location service is started; repeated calls reuse the
        // existing helper.
        initLocationService(this);
        CommonUtils.startLocationService(this);

        registerScreenReceiver();
        CommonUtils.startAutoUpdateService(this, 300000L);

        TipsPreferences.getInstance(this);

        tipsManager = TipsAlarmManager.getInstance(this);
        // The manager is obtained in any case, but the forecast alarm is scheduled only when tips
        // are enabled in settings.
        if (SettingsUtils.isTipsEnabled(this)) {
            tipsManager.scheduleForecastAlarm();
        }

        coreManager = WeatherCore.getInstance();
        // Depends on serviceManager, which onCreate creates before calling initMainProcess.
        coreManager.init(this, serviceManager);
        CommonUtils.startHotCityService(this);
        WallpaperThemeCache.getInstance(this).loadThemes();
        syncPrefsToModel(getApplicationContext());

        SpeedJobScheduler.register(getApplicationContext());
    }

    private void initCache(Context context) {
        // Holds the Analytics singleton.
        cacheManager = Analytics.getInstance(this);
        Analytics.setupUserProperties();
    }

    private Analytics cacheManager;

    /**
     * Lazy: the context is used only when the helper is first created, and later calls keep that
     * helper.
     */
    public void initLocationService(Context context) {
        if(locationService == null) {
            locationService = new LocationHelper(context);
        }
        Logger2.d("WeatherApplication", "mLocationService = " + locationService);

    }

    private void setupLegacy() {
    }

    private void registerScreenReceiver() {
        screenReceiver = new WeatherScreenReceiver();
        IntentFilter screenStatusFilter = new IntentFilter();
        screenStatusFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStatusFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, screenStatusFilter);

        // Built with a null Handler, so onChange is not delivered on the main thread. It posts
        // work to messageHandler instead. Removing pending messages before re-sending debounces
        // bursts: changes at 0 s and 0.5 s send messages 1 and 2 once, at about 1.5 s.
        weatherObserver = new ContentObserver(null) {
            public void onChange(boolean selfChange) {
                messageHandler.removeMessages(1);
                messageHandler.removeMessages(2);
                messageHandler.sendEmptyMessageDelayed(1, 1000);
                messageHandler.sendEmptyMessageDelayed(2, 1000);
                Logger2.b("WeatherApplication",
                        "mWeatherObserver send ACTION_CURRENT_WEATHER_CHANGED, selfChange:" + selfChange);
            }
        };
        // Passing true also delivers changes for URIs below the current-weather URI.
        getContentResolver().registerContentObserver(
                WeatherProvider.currentWeatherUri, true, weatherObserver);
    }


    public LocationHelper getLocationService() {
        return locationService;
    }
    public DataService getServiceManager() {
        return serviceManager;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes resources only in the main process, the only place WeatherResources was
        // initialised.
        String processName = ProcessUtils.getProcessName(this, Process.myPid());
        if (processName != null && processName.equals(getPackageName())) {
            WeatherResources.getInstance().refresh();
        }
    }


    @Override
    public void onTerminate() {
        // Android does not call onTerminate on production devices, so this cleanup only runs in
        // emulated environments.
        super.onTerminate();
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }

        if (weatherObserver != null) {
            getContentResolver().unregisterContentObserver(weatherObserver);
            weatherObserver = null;
        }
    }

    /**
     * Casts the application context to WeatherApplication and returns the watcher installed in
     * onCreate.
     */
    public static RefWatcher getRefWatcher(Context context) {
        WeatherApplication application = (WeatherApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    public static WeatherApplication getInstance() {
        return instance;
    }

    /**
     * Returns the light font typeface, loaded on first use.
     * @return the typeface, or null if it could not be loaded
     */
    public Typeface getTypeface(){
        // Loads once from a fixed system font path. If loading fails, the error is logged, the
        // field stays null, the call returns null, and the next call tries again.
        if(typeface == null){
            try {
                typeface = Typeface.createFromFile("/system/fonts/Roboto-Light.ttf");
            } catch (Exception e) {
                Logger2.b("WeatherApplication", "gettypeface error");
            }
        }
        return typeface;
    }

    /**
     * Reads debug network settings from the default shared preferences and stores them in the
     * UserSession singleton. Each default is "1" or "0": the scheme default is always "0", since
     * "https" never equals "HTTP". The method default is "1" when the default method is GET, and
     * the network default is "1" when the default HTTP class is OkHttpConnection.
     */
    public static void syncPrefsToModel(Context context) {
        UserSession userSession = UserSession.getInstance();
        SharedPreferences settingsPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        boolean enable = settingsPrefs.getBoolean("key_general_enable", false);
        String scheme = SettingsUtils.getDebugSchemeName(context, settingsPrefs.getString("key_general_scheme",
                "https".equalsIgnoreCase("HTTP") ? "1" : "0"));
        String method = SettingsUtils.getDebugMethodName(context, settingsPrefs.getString("key_general_method",
                WeatherApi.DEFAULT_METHOD == HttpRequest.HttpMethod.GET ? "1" : "0"));
        String network = SettingsUtils.getDebugNetworkName(context, settingsPrefs.getString("key_general_network",
                WeatherApi.defaultHttpClassName.equals(OkHttpConnection.class.getName()) ? "1" : "0"));
        String authority = settingsPrefs.getString("key_general_authority", NetworkConfig.getInstance().getAuthority());

        // Mapping into UserSession: scheme goes to the session id, method to the uuid, authority
        // to the token, the enable flag to the logged-in flag, and network to the user name.
        userSession.setSessionId(scheme);
        userSession.setUuid(method);
        userSession.setToken(authority);
        userSession.setLoggedIn(enable);
        userSession.setUserName(network);
    }

    @Override
    public void onShow(FullScreenAdManager callback) {
        this.callback = callback;
    }

    public FullScreenAdManager getCallback() {
        return callback;
    }
}
