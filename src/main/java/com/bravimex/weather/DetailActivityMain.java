/*
 * Shows the saved cities as pages of a ViewPager and keeps one WeatherCardHolder per live page in
 * holders, keyed by pager position. reloadCities refills the cities list from CityWeatherManager
 * whenever a city is added, deleted or auto-updated, or is chosen from a notification. It then
 * redraws every live page and reselects a page by city id. Selecting a page, whether from the
 * pager or from code, stores the current city and redraws the shared background and weather
 * effect. Config and pull-to-refresh results reach the views through handler; onDestroy undoes the
 * registrations made in onCreate.
 */
package com.bravimex.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravimex.config.BaseConfigLoader;
import com.bravimex.config.NetworkConfigLoader;
import com.bravimex.weather.ads.AdUtils;
import com.bravimex.weather.ads.FullScreenAdManager;
import com.bravimex.weather.application.WeatherApplication;
import com.bravimex.weather.background.CommonUtils;
import com.bravimex.weather.background.NightUtils;
import com.bravimex.weather.background.NumberParser;
import com.bravimex.weather.background.PermissionUtils;
import com.bravimex.weather.config.AppConfig;
import com.bravimex.weather.config.NWConfigsData;
import com.bravimex.weather.core.WeatherCore;
import com.bravimex.weather.core.model.QueryOptions;
import com.bravimex.weather.core.model.WeatherInfo;
import com.bravimex.weather.core.service.query.listener.WeatherResultListener;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.debug.MainDebugActivity;
import com.bravimex.weather.forecast.ui.WeatherForecastActivity;
import com.bravimex.weather.locale.DateUtils;
import com.bravimex.weather.locale.SettingsUtils;
import com.bravimex.weather.market.MarketCommentDialog;
import com.bravimex.weather.realtime.ui.WeatherRealTimeActivity;
import com.bravimex.weather.ui.WeatherResources;
import com.bravimex.weather.ui.adapter.ForecastAdapter;
import com.bravimex.weather.ui.adapter.TwentyFourHourAdapter;
import com.bravimex.weather.ui.adapter.WeatherAdapter;
import com.bravimex.weather.ui.audio.AudioPlayer;
import com.bravimex.weather.ui.effect.EffectFactory;
import com.bravimex.weather.ui.effect.TimeOfDay;
import com.bravimex.weather.ui.effect.view.WeatherEffectView;
import com.bravimex.weather.ui.fragment.WeatherFragment;
import com.bravimex.weather.ui.scroll.ScrollListener;
import com.bravimex.weather.value.ValueHolder;
import com.bravimex.weather.wallpaper.ui.WallpaperThemeActivity;
import com.bravimex.weather.widget.PopupMenuHelper;
import com.bravimex.weather.widget.ptr.PullToRefreshScrollView;
import com.bravimex.weather.wxapi.WXEntryActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: one weather page per saved city. Opened by DetailActivity.
 */
public class DetailActivityMain extends FragmentActivity implements WeatherFragment.PageHost,
        ViewPager.OnPageChangeListener {
    private static final String TAG = "DetailActivityMain";
    /**
     * Registered as the receiver's only filter action in onCreate and checked again on receipt.
     */
    public static final String AUTO_UPDATED_BROADCAST = "com.bravimex.weather2.AUTO_UPDATED_BROADCAST";
    /** EventBus code SearchCityFragment posts after adding a city. */
    public static final int CODE_CITY_ADDED = 10003;

    /**
     * Created with the activity on the main thread, so runnables posted to it run there; it is
     * also handed to the effect view.
     */
    private final Handler handler = new Handler();
    /**
     * The same list instance that is given to WeatherAdapter; reloadCities clears and refills it
     * in place and then notifies the adapter.
     */
    private final List<QueryOptions> cities = new ArrayList<QueryOptions>();
    /**
     * Holders of the pages the pager has created, keyed by position rather than by city; a page
     * that was never created has no entry, and fillPage skips it.
     */
    private final SparseArray<WeatherCardHolder> holders = new SparseArray<WeatherCardHolder>();
    private CityWeatherManager cityManager;
    private WeatherResources resources;
    private ViewPager pager;
    private WeatherAdapter adapter;
    private WeatherEffectView effectView;
    private ImageView background;
    private TextView cityName;
    private AudioPlayer audioPlayer;
    private FullScreenAdManager fullScreenAdManager;
    /**
     * Stays -1 until a page is first selected; menu deletion, share and the scroll listener all
     * read it.
     */
    private int currentPosition = -1;

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AUTO_UPDATED_BROADCAST.equals(intent.getAction())) {
                // the extra is the city's row id, not a pager position
                int rowId = intent.getIntExtra("updated_weather_city_index", -1);
                Logger2.debug(TAG, "auto updated, row id " + rowId);
                // A null id keeps the city shown now, because reloadCities then looks that city up
                // by id.
                reloadCities(null);
            }
        }
    };

    /** The remote configuration carries the full-screen ad list and the ad and notification timings. */
    private final NetworkConfigLoader.ConfigCallback configCallback = new NetworkConfigLoader.ConfigCallback() {
        @Override
        public void onConfigResult(Object config, BaseConfigLoader.ResultSource source) {
            // An invalid result, or a config of another class, changes nothing.
            if (source == BaseConfigLoader.ResultSource.invalid || !(config instanceof NWConfigsData)) {
                return;
            }
            final NWConfigsData data = (NWConfigsData) config;
            // The extra config and the notification duration are stored at once, on the thread
            // that delivered the result; only the ad load is posted to the main thread.
            AdUtils.saveExtraConfig(getApplicationContext(), data);
            if (data.getNotificationDur() != null) {
                AppConfig.setNotificationDur(getApplicationContext(), data.getNotificationDur().getValue());
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadFullScreenAd(data);
                }
            });
        }
    };

    private void loadFullScreenAd(NWConfigsData data) {
        // Returns early once onDestroy has cleared the manager, or while the activity is
        // finishing. A missing isShowAds entry counts as ads on; only an explicit false stops
        // them.
        if (fullScreenAdManager == null || isFinishing()
                || (data.getIsShowAds() != null && !data.getIsShowAds().isValue())) {
            return;
        }
        // Both the ad list entry and AdUtils' request check are needed before the list is parsed
        // and loaded.
        if (data.getAdsFullScreenList() != null && AdUtils.isNeedRequestFullScreenAd(this)) {
            fullScreenAdManager.load(AdUtils.parseAdConfigs(data.getAdsFullScreenList().getValue()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_main);
        DetailActivity.finishInstance();

        cityManager = CityWeatherManager.getInstance();
        resources = WeatherResources.getInstance();
        // Called before getCities, so the first list the adapter gets already reflects it.
        cityManager.initDefaultCity();

        background = (ImageView) findViewById(R.id.main_background);
        cityName = (TextView) findViewById(R.id.main_city_name);
        effectView = (WeatherEffectView) findViewById(R.id.weather_effect);
        effectView.setHandler(handler);
        pager = (ViewPager) findViewById(R.id.main_pager);
        cities.addAll(cityManager.getCities());
        adapter = new WeatherAdapter(getSupportFragmentManager(), cities);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);

        findViewById(R.id.main_add_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DetailActivityMain.this, SearchCityActivity.class));
            }
        });
        final PopupMenuHelper menuHelper = new PopupMenuHelper(this);
        final PopupMenuHelper.PopupMenuWrapper menu = menuHelper.createMenu((Button) findViewById(R.id.main_menu),
                R.menu.main_menu, null);
        // The debug entry is shown only when the app config is in debug mode.
        menu.findMenuItem(R.id.menu_debug).setVisible(AppConfig.getInstance(this).isDebug());
        menuHelper.setMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return onMainMenuItem(item.getItemId());
            }
        });

        // Both registrations are undone in onDestroy; EventBus delivers to the public onEvent
        // subscriber below.
        registerReceiver(updateReceiver, new IntentFilter(AUTO_UPDATED_BROADCAST));
        EventBus.getDefault().register(this);

        // Needs the adapter and the page listener set first; with no cities it only shows the
        // no-city text.
        selectPage(findStartPosition(getIntent()));

        // Created before fetchConfig, because loadFullScreenAd returns early while this field is
        // null.
        fullScreenAdManager = new FullScreenAdManager(getApplicationContext(), WeatherApplication.getInstance());
        NetworkConfigLoader.fetchConfig(getApplication(), NWConfigsData.class, configCallback);
        if (PermissionUtils.lacksPermissions(this)) {
            PermissionUtils.requestPermissionGroup(this, 0);
        }
        new MarketCommentDialog(this, new MarketCommentDialog.DismissListener() {
            @Override
            public void onDismiss() {
                Logger2.debug(TAG, "comment dialog dismissed");
            }
        }).tryShowCommentDialog();
    }

    /**
     * Returns true when the item was handled and false for any other id.
     */
    private boolean onMainMenuItem(int itemId) {
        if (itemId == R.id.menu_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (itemId == R.id.menu_delete_city) {
            if (currentPosition >= 0 && currentPosition < cities.size()) {
                cityManager.deleteCity(cities.get(currentPosition).getCityId());
                // Steps back one page before reloading, while cities still holds the old list.
                // Deleting page 2 of [A,B,C] keeps B's id, so B is selected. Deleting page 0 keeps
                // A's id, which is no longer found, so page 0 is selected.
                currentPosition = Math.max(currentPosition - 1, 0);
                reloadCities(null);
            }
        } else if (itemId == R.id.menu_debug) {
            startActivity(new Intent(this, MainDebugActivity.class));
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Only the city id extra is read here; the notification flag that findStartPosition
        // requires is not checked. Without the extra, the current city stays selected.
        reloadCities(intent.getStringExtra("notification_city_id"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a unit changed on the settings screen redraws the pages
        for (int i = 0; i < holders.size(); i++) {
            fillPage(holders.keyAt(i));
        }
        // AdUtils is asked on every resume whether the ad should show.
        if (fullScreenAdManager != null && AdUtils.isNeedShowFullScreenAd(this)) {
            fullScreenAdManager.show();
        }
    }

    @Override
    protected void onDestroy() {
        // The registrations are removed before the views and players are released, so no event or
        // broadcast arrives while those are being released.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(updateReceiver);
        effectView.stopRendering();
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
        if (fullScreenAdManager != null) {
            fullScreenAdManager.release();
            // Clearing the field makes any config result posted after this point return early in
            // loadFullScreenAd.
            fullScreenAdManager = null;
        }
        super.onDestroy();
    }

    /**
     * A city added on the search screen arrives from a worker thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ValueHolder holder) {
        // Events with any other code, or without a value, are ignored.
        if (holder != null && holder.value != null && holder.value.getCode() == CODE_CITY_ADDED) {
            // the newest city is the last page
            reloadCities(null);
            if (cities.size() > 0) {
                // Overrides the page that reloadCities has just kept.
                selectPage(cities.size() - 1);
            }
        }
    }

    /** The notification's city, else the current city, else the first page. */
    private int findStartPosition(Intent intent) {
        String cityId = intent == null ? null : intent.getStringExtra("notification_city_id");
        // The notification's id is used only when the notification flag is true and the id is
        // non-empty. An id no longer in the list falls through to the current city.
        if (intent != null && intent.getBooleanExtra("notification", false) && !TextUtils.isEmpty(cityId)) {
            int position = positionOfCity(cityId);
            if (position >= 0) {
                return position;
            }
        }
        QueryOptions current = cityManager.getCurrentCity();
        if (current != null) {
            int position = positionOfCity(current.getCityId());
            if (position >= 0) {
                return position;
            }
        }
        return 0;
    }

    /**
     * A linear search that returns the first matching index, or -1. Entries with a null id never
     * match, and a null argument matches nothing.
     */
    private int positionOfCity(String cityId) {
        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i).getCityId() != null && cities.get(i).getCityId().equals(cityId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Remembers the selection by city id because positions shift: if A leaves [A,B,C] while C is
     * shown, C moves to position 1 and is still selected. An id not found after the reload, or no
     * id at all, selects page 0.
     */
    private void reloadCities(String selectCityId) {
        String keep = selectCityId;
        if (keep == null && currentPosition >= 0 && currentPosition < cities.size()) {
            keep = cities.get(currentPosition).getCityId();
        }
        cities.clear();
        cities.addAll(cityManager.getCities());
        // The adapter is told first and the live pages are redrawn before a page is selected, so
        // onPageSelected sees the new list.
        adapter.notifyDataSetChanged();
        for (int i = 0; i < holders.size(); i++) {
            fillPage(holders.keyAt(i));
        }
        int position = keep == null ? -1 : positionOfCity(keep);
        selectPage(position >= 0 ? position : 0);
    }

    /**
     * With no cities, the pager is left as it is and currentPosition keeps its old value.
     */
    private void selectPage(int position) {
        if (cities.isEmpty()) {
            cityName.setText(R.string.page_no_city);
            return;
        }
        pager.setCurrentItem(position, false);
        // Called directly so that the title, the stored current city and the background follow
        // every selection made in code, whether or not the pager also reports it.
        onPageSelected(position);
    }

    @Override
    public void onPageSelected(int position) {
        // Guards calls from both selectPage and the pager against a position outside the current
        // list.
        if (position < 0 || position >= cities.size()) {
            return;
        }
        currentPosition = position;
        QueryOptions city = cities.get(position);
        // The manager stores the current city by row id, while pages are matched by city id.
        cityManager.setCurrentCity(city.getRowId());
        cityName.setText(city.getName());
        // after a deletion a kept page may still show the city that stood at this position
        fillPage(position);
        updateBackground(cityManager.getWeatherInfo(city.getCityId()));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void updateBackground(WeatherInfo weather) {
        // With no weather, the code is 0 and daytime is assumed.
        int code = weather == null ? 0 : conditionCode(weather);
        // Night only when weather is present and NightUtils says so; a parse failure there counts
        // as day.
        TimeOfDay timeOfDay = weather != null && isNight(weather) ? TimeOfDay.Night : TimeOfDay.Day;
        int resId = resources.getBackgroundResource(code, timeOfDay);
        // a picture put on the device for testing themes replaces the weather's background
        Bitmap debugTheme = CommonUtils.hasDebugTheme() ? CommonUtils.loadDebugTheme() : null;
        if (debugTheme != null) {
            background.setImageBitmap(debugTheme);
        } else if (resId > 0) {
            background.setImageResource(resId);
        }
        // The effect uses the same code and time of day as the background.
        effectView.setWeatherType(EffectFactory.getIconId(code, timeOfDay), true);
        // the effect's alpha is only set through the scroll position
        WeatherCardHolder holder = holders.get(currentPosition);
        // A page without a holder counts as scrolled to the top.
        int scrollY = holder == null ? 0 : holder.scrollView.getScrollY();
        effectView.setScrollPosition(effectView.getHeight(), scrollY);
    }

    private boolean isNight(WeatherInfo weather) {
        try {
            return NightUtils.isNightTime(weather, System.currentTimeMillis());
        } catch (RuntimeException e) {
            // sunrise or sunset missing or in another format
            return false;
        }
    }

    @Override
    public void onPageCreated(final int position, View page) {
        // Runs for every page the pager creates, including the neighbours of the selected page;
        // the listeners below capture this position and this holder.
        final WeatherCardHolder holder = new WeatherCardHolder();
        holder.bind(page);
        holders.put(position, holder);

        holder.scrollView.setScrollViewListener(new ScrollListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Only the holder of the current page moves the effect; scrolling a neighbouring
                // page does nothing.
                if (holders.get(currentPosition) == holder) {
                    effectView.setScrollPosition(effectView.getHeight(), y);
                }
            }
        });
        holder.pullRefresh.setOnRefreshListener(new PullToRefreshScrollView.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshScrollView view) {
                refreshCity(position, holder);
            }
        });
        holder.currentTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherRealTimeActivity.start(DetailActivityMain.this);
            }
        });
        holder.moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeatherForecastActivity.start(DetailActivityMain.this);
            }
        });
        holder.themeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DetailActivityMain.this, WallpaperThemeActivity.class));
            }
        });
        holder.shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(holder);
            }
        });
        holder.voiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(holder.getCurrentWeather());
            }
        });
        View.OnClickListener switchHours = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTwentyFourHours(holder);
            }
        };
        holder.hours24Btn.setOnClickListener(switchHours);
        holder.switchBtn.setOnClickListener(switchHours);

        fillPage(position);
        // Neighbouring pages are filled too, but only the current one redraws the shared
        // background.
        if (position == currentPosition) {
            updateBackground(holder.getCurrentWeather());
        }
    }

    @Override
    public void onPageDestroyed(int position) {
        WeatherCardHolder holder = holders.get(position);
        if (holder != null) {
            // The windmill animations are stopped and the holder is dropped, so later fillPage
            // calls skip this position until the page is created again.
            holder.firstWindmill.stop();
            holder.secondWindmill.stop();
            holders.remove(position);
        }
    }

    private void fillPage(int position) {
        WeatherCardHolder holder = holders.get(position);
        // Nothing is drawn when the page was never created or its position lies past the end of a
        // shortened list.
        if (holder == null || position >= cities.size()) {
            return;
        }
        QueryOptions city = cities.get(position);
        // The city key is set before checkNeedRefresh, which decides whether render runs at all.
        holder.setCityKey(city.getCityId());
        WeatherInfo weather = cityManager.getWeatherInfo(city.getCityId());
        if (holder.checkNeedRefresh(weather, false, position == currentPosition)) {
            render(holder, weather);
        }
    }

    /** Pulls the city's weather from the server, at most once in ten minutes unless flagged. */
    private void refreshCity(final int position, final WeatherCardHolder holder) {
        // Every early exit still calls onRefreshComplete, so the pull gesture ends.
        if (position >= cities.size() || !CommonUtils.isRefreshNeeded(this)
                || !SettingsUtils.isNetworkAvailable(this)) {
            holder.pullRefresh.onRefreshComplete();
            return;
        }
        String cityId = cities.get(position).getCityId();
        WeatherCore.getInstance().searchCity(cityId, new WeatherResultListener() {
            @Override
            public void onResult(int requestCode, int errorCode, String errorMsg, final WeatherInfo result) {
                // Only error code 1000 with a result counts as success; only then is the weather
                // stored and the refresh flag cleared.
                if (errorCode == 1000 && result != null) {
                    cityManager.updateWeatherInfo(result);
                    CommonUtils.setRefreshNeeded(DetailActivityMain.this, false);
                }
                // On success or failure alike, the pull is completed and the page redrawn on the
                // main thread through handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.pullRefresh.onRefreshComplete();
                        fillPage(position);
                        if (position == currentPosition) {
                            updateBackground(holder.getCurrentWeather());
                        }
                    }
                });
            }
        });
    }

    private void render(WeatherCardHolder holder, WeatherInfo weather) {
        // Both windmills stop first and start again only at the end with the new wind speed, so a
        // page without weather leaves them stopped.
        holder.firstWindmill.stop();
        holder.secondWindmill.stop();
        if (weather == null) {
            // Without weather, only the temperature, condition and date are reset; the other views
            // keep what they showed.
            holder.temperatureLayout.setTempValue("--");
            holder.weatherCondition.setText("");
            holder.publishDate.setText("");
            return;
        }
        WeatherInfo.Condition condition = weather.getCondition();
        int code = conditionCode(weather);

        holder.temperatureLayout.setTempValue(SettingsUtils.convertTemperature(condition.temp, this));
        holder.weatherTypeIcon.setImageResource(resources.getAccuWeatherIcon(code));
        // The server's phrase wins; the code's built-in text is used only when the phrase is
        // empty.
        holder.weatherCondition.setText(TextUtils.isEmpty(condition.phrase)
                ? resources.getWeatherText(code) : condition.phrase);
        long published = parseLong(condition.lDate);
        // lDate is read as a long; text that is not a number gives 0 and an empty date line.
        holder.publishDate.setText(published > 0
                ? getString(R.string.page_updated, WeatherResources.formatDate(published, "MM-dd HH:mm")) : "");
        setText(holder.headlineText, condition.headlineText);

        // today and tomorrow
        List<WeatherInfo.Forecast> twoDays = cityManager.getTodayAndTomorrowForecast(weather);
        // With fewer than two forecasts, the missing day's text is empty and setText hides it.
        setText((TextView) holder.todayWeather.findViewById(R.id.today_text), twoDays.size() > 0 ? dayText(twoDays.get(0)) : "");
        setText((TextView) holder.tomorrowWeather.findViewById(R.id.tomorrow_text), twoDays.size() > 1 ? dayText(twoDays.get(1)) : "");

        bindTwentyFourHours(holder, weather);
        bindDays(holder, weather);

        // life index and details
        WeatherInfo.Suggestion suggestion = weather.getSuggestion();
        holder.travItem.setSubContent(orDash(resources.getTravelIndexValue(suggestion.travelBrief)));
        holder.fluItem.setSubContent(orDash(resources.getFluIndexValue(suggestion.fluBrief)));
        holder.sportItem.setSubContent(orDash(resources.getSportIndexValue(suggestion.sportBrief)));
        // The text form of the UV index wins over the raw value.
        holder.uvIndexItem.setSubContent(orDash(condition.uvIndexText != null ? condition.uvIndexText : condition.uvIndex));
        WeatherInfo.Atmosphere atmosphere = weather.getAtmosphere();
        holder.pressureItem.setSubContent(orDash(atmosphere.pressure));
        // A humidity of "65" is shown as "65%", and an empty one as "--".
        holder.humItem.setSubContent(TextUtils.isEmpty(atmosphere.humidity) ? "--" : atmosphere.humidity + "%");
        holder.pcpnItem.setSubContent(orDash(atmosphere.pcpn));
        holder.visibilityItem.setSubContent(orDash(atmosphere.visibility));

        // wind
        float windSpeed = parseFloat(atmosphere.windSpeed);
        holder.labelDirection.setText(resources.getWindDirectionName(NumberParser.parseInt(atmosphere.windDirection)));
        holder.labelSpeed.setText(resources.getWindLevelText(windSpeed));
        // Both windmills share one speed derived from the parsed wind speed, which is 0 when the
        // value is missing or not a number.
        int speed = resources.getWindmillSpeed(windSpeed);
        holder.firstWindmill.setSpeed(speed);
        holder.secondWindmill.setSpeed(speed);
        holder.firstWindmill.start();
        holder.secondWindmill.start();

        // copyright
        setText(holder.copyrightText, condition.logoText);
    }

    private String dayText(WeatherInfo.Forecast forecast) {
        // The day is shown as "--" only when both bounds are empty; a single empty bound is still
        // passed to formatTempRange.
        if (TextUtils.isEmpty(forecast.high) && TextUtils.isEmpty(forecast.low)) {
            return "--";
        }
        String range = resources.formatTempRange(SettingsUtils.convertTemperature(forecast.low, this),
                SettingsUtils.convertTemperature(forecast.high, this));
        return TextUtils.isEmpty(forecast.text) ? range : forecast.text + "  " + range;
    }

    private void bindTwentyFourHours(WeatherCardHolder holder, WeatherInfo weather) {
        ArrayList<WeatherInfo.Hourly> hourlies = weather.getHourlies();
        // A null or empty hourly list hides the whole block.
        if (hourlies == null || hourlies.isEmpty()) {
            holder.twentyFourHourContainer.setVisibility(View.GONE);
            return;
        }
        holder.twentyFourHourContainer.setVisibility(View.VISIBLE);
        holder.inflateBottom();
        // a cell for sunrise and one for sunset follow the hour they fall in, in the city's zone
        String timeZone = weather.getLocation().timeZone;
        String sunriseHour = hourOf(weather.getAstronomy().sunrise);
        String sunsetHour = hourOf(weather.getAstronomy().sunset);
        ArrayList<WeatherInfo.Hourly> cells = new ArrayList<>();
        int sunriseIndex = -1;
        int sunsetIndex = -1;
        int nowIndex = -1;
        long now = System.currentTimeMillis();
        for (WeatherInfo.Hourly hourly : hourlies) {
            cells.add(hourly);
            // Marks the cell whose one-hour window holds now, date <= now < date + 3600000 ms; its
            // index counts any blank cells already inserted.
            if (hourly.date <= now && now < hourly.date + 3600000L) {
                nowIndex = cells.size() - 1;
            }
            // Matching relies on this text starting with a two-digit hour, the form that hourOf
            // returns.
            String hour = DateUtils.formatTimeInZone(timeZone, hourly.date).substring(0, 2);
            // A blank cell is inserted once, right after the first hour matching the sunrise hour.
            // Hours 06, 07 and 08 with sunrise "07" give cells [06, 07, blank, 08] and
            // sunriseIndex 2. A null hour never matches, so the index stays -1.
            if (sunriseIndex == -1 && hour.equals(sunriseHour)) {
                cells.add(new WeatherInfo.Hourly());
                sunriseIndex = cells.size() - 1;
            }
            if (sunsetIndex == -1 && hour.equals(sunsetHour)) {
                cells.add(new WeatherInfo.Hourly());
                sunsetIndex = cells.size() - 1;
            }
        }
        TwentyFourHourAdapter hoursAdapter = new TwentyFourHourAdapter(this, cells, sunriseIndex, sunsetIndex,
                nowIndex, weather.getAstronomy().sunrise, weather.getAstronomy().sunset, timeZone, 5.5f);
        holder.twentyFourHourLayout.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        holder.twentyFourHourLayout.setAdapter(hoursAdapter);
    }

    /** The two-digit hour of an astronomy time ("7:24 am" gives "07"), null when it has none. */
    private static String hourOf(String time) {
        String text = DateUtils.convert12To24Time(time);
        // Any converted text that is not exactly two digits, a colon and two digits, such as
        // "7:24", gives null.
        return text != null && text.matches("\\d\\d:\\d\\d") ? text.substring(0, 2) : null;
    }

    private void toggleTwentyFourHours(WeatherCardHolder holder) {
        if (!holder.isInflated()) {
            // The bottom part is inflated on first use, before its visibility is flipped.
            holder.inflateBottom();
        }
        holder.bottomLayout.setVisibility(
                holder.bottomLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void bindDays(WeatherCardHolder holder, WeatherInfo weather) {
        ArrayList<WeatherInfo.Forecast> forecasts = weather.getForecasts();
        if (forecasts == null || forecasts.isEmpty()) {
            holder.daysWeatherContainer.setVisibility(View.GONE);
            return;
        }
        holder.daysWeatherContainer.setVisibility(View.VISIBLE);
        // The start values are always replaced, because the list is not empty: lows 12, 10, 14 and
        // highs 20, 22, 19 give 10 and 22.
        int lowest = Integer.MAX_VALUE;
        int highest = Integer.MIN_VALUE;
        for (WeatherInfo.Forecast f : forecasts) {
            lowest = Math.min(lowest, NumberParser.parseInt(f.low));
            highest = Math.max(highest, NumberParser.parseInt(f.high));
        }
        // the adapter passes argument 3 as the chart's minimum and 4 as its maximum
        ForecastAdapter daysAdapter = new ForecastAdapter(this, forecasts, lowest, highest, 5f,
                weather.getLocation().timeZone);
        daysAdapter.setOnItemClickListener(new ForecastAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                WeatherForecastActivity.start(DetailActivityMain.this);
            }
        });
        holder.daysRecyclerView.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        holder.daysRecyclerView.setAdapter(daysAdapter);
    }

    private void playSound(WeatherInfo weather) {
        if (weather == null) {
            return;
        }
        // A player is made on first use, and again after it has been released.
        if (audioPlayer == null || audioPlayer.isReleased()) {
            audioPlayer = new AudioPlayer(this);
        }
        // The previous sound is stopped before the new resource is set.
        audioPlayer.stop2();
        audioPlayer.setResId(resources.getWeatherRawResource(conditionCode(weather)));
        audioPlayer.resume2();
        audioPlayer.play2();
    }

    /** Hands the page as text with a small picture of it to the WeChat entry screen. */
    private void share(WeatherCardHolder holder) {
        WeatherInfo weather = holder.getCurrentWeather();
        // Nothing is shared without weather or before a page has been selected.
        if (weather == null || currentPosition < 0) {
            return;
        }
        String title = cities.get(currentPosition).getName();
        // The text is the city name, then the converted temperature followed by the degree unit
        // text, then the condition shown on the page, separated by spaces.
        String text = title + " " + SettingsUtils.convertTemperature(weather.getCondition().temp, this)
                + getString(R.string.unit_degree) + " " + holder.weatherCondition.getText();
        Intent intent = new Intent(this, WXEntryActivity.class);
        intent.putExtra("wxModel", 0);
        intent.putExtra("sentType", "text");
        intent.putExtra("title", title);
        intent.putExtra("sentText", text);
        intent.putExtra("shareImage", pageThumbnail(holder.getRootView()));
        startActivity(intent);
    }

    private Bitmap pageThumbnail(View page) {
        // Width and height are kept at least 1, so a page that has not been laid out neither
        // divides by zero nor asks for an empty bitmap.
        int width = Math.max(page.getWidth(), 1);
        int height = Math.max(page.getHeight(), 1);
        // The thumbnail is 120 px wide and keeps the page's aspect: a 1080 by 1920 page gives a
        // scale of 0.111 and a 120 by 213 bitmap.
        float scale = 120f / width;
        // RGB_565 has no alpha and takes two bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(120, Math.max((int) (height * scale), 1), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        page.draw(canvas);
        return bitmap;
    }

    /** The AccuWeather code, as the icons, backgrounds and effects of this screen take it. */
    private static int conditionCode(WeatherInfo weather) {
        WeatherInfo.Condition condition = weather.getCondition();
        // An empty accCode falls back to type.
        return NumberParser.parseInt(TextUtils.isEmpty(condition.accCode) ? condition.type : condition.accCode);
    }

    private static void setText(TextView view, String text) {
        // Null becomes empty text, and a view with empty text is hidden.
        view.setText(text == null ? "" : text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private static String orDash(String value) {
        return TextUtils.isEmpty(value) ? "--" : value;
    }

    private static long parseLong(String value) {
        try {
            // Surrounding spaces are trimmed; null or non-numeric text gives 0.
            return value == null ? 0 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static float parseFloat(String value) {
        try {
            // Same rule as parseLong: the text is trimmed, and null or bad text gives 0.
            return value == null ? 0 : Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
