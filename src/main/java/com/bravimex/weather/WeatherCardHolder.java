/*
 * Caches the views of one weather page and decides when that page should be redrawn. bind() must
 * run first: it stores the root view and its context, looks up every section's views by id, and
 * records the current temperature unit as the cache key. checkNeedRefresh() compares incoming
 * weather against a snapshot it keeps, answers from a one-shot "Y"/"N" flag left by an earlier
 * call, and also reports a refresh when the temperature unit setting no longer matches the cache
 * key. inflateBottom() inflates the 24-hour ViewStub once and looks up the views that only exist
 * after that.
 */
package com.bravimex.weather;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravimex.weather.core.model.WeatherInfo;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.locale.SettingsUtils;
import com.bravimex.weather.power.WindmillView;
import com.bravimex.weather.realtime.widget.TemperatureLayout;
import com.bravimex.weather.widget.SummaryItemView;
import com.bravimex.weather.widget.WeatherScrollView;
import com.bravimex.weather.widget.ptr.PullToRefreshScrollView;

/**
 * Holds the cached views of a weather page
 */
public class WeatherCardHolder {
    /**
     * Log tag for this class, taken from its fully qualified class name.
     */
    private static final String TAG = WeatherCardHolder.class.getName();

    /**
     * Not looked up by id; bindPullRefresh takes it from pullRefresh's refreshable view.
     */
    WeatherScrollView scrollView;
    PullToRefreshScrollView pullRefresh;
    private String cityKey;
    /**
     * Holds "Y", "N", an empty string or null. A call to checkNeedRefresh with recordIsNeedRefresh
     * set stores its answer here. The next call returns that answer directly and clears the flag.
     */
    private String needRefreshFlag;
    private Context context;
    /**
     * Temperature unit recorded at bind time. checkNeedRefresh updates it whenever the current
     * setting differs.
     */
    private String cacheKey;
    private View rootView;
    LinearLayout mainWeatherContainer;
    LinearLayout daysWeatherContainer;
    LinearLayout detailWeatherContainer;
    RelativeLayout windSpeedContainer;
    LinearLayout lifeWeatherContainer;
    LinearLayout twentyFourHourContainer;
    /**
     * Only stored and returned here; no code in this class reads it.
     */
    private boolean showing;
    RelativeLayout currentTopLayout;
    LinearLayout currentInfoBottom;
    ImageView weatherTypeIcon;
    TemperatureLayout temperatureLayout;
    TextView weatherCondition;
    TextView publishDate;
    LinearLayout liveLayout;
    LinearLayout detailsLayout;
    LinearLayout buttonArea;
    ImageView themeBtn;
    ImageView shareBtn;
    ImageView voiceBtn;
    ImageView hours24Btn;

    /**
     * Looked up with the same id as mainWeatherContainer, so both fields refer to the same view.
     */
    LinearLayout currentMainContainer;

    // Today & Tomorrow
    LinearLayout todayWeather;
    LinearLayout tomorrowWeather;
    // TwentyFourHour
    LinearLayout twentyFourHourRoot;
    LinearLayout twentyFourHourBg;
    LinearLayout topLayout;
    ImageView switchBtn;
    /**
     * inflateBottom looks this up again after the stub is inflated.
     */
    RecyclerView twentyFourHourLayout;
    /**
     * Assigned only by inflateBottom, so it stays null until the stub has been inflated.
     */
    LinearLayout bottomLayout;
    LinearLayout moreBtn;

    // Forecast
    LinearLayout forecastBg;
    RecyclerView daysRecyclerView;
    LinearLayout daysTopLayout;

    // Wind
    RelativeLayout windSpeedBg;
    WindmillView firstWindmill;
    WindmillView secondWindmill;
    TextView labelDirection;
    TextView labelSpeed;
    // Detail
    View detailWeatherView;
    RelativeLayout detailBg;
    SummaryItemView pressureItem;
    SummaryItemView humItem;
    SummaryItemView pcpnItem;
    SummaryItemView visibilityItem;
    // Life
    View lifeWeatherView;
    RelativeLayout lifeBg;
    SummaryItemView travItem;
    SummaryItemView fluItem;
    SummaryItemView sportItem;
    SummaryItemView uvIndexItem;
    // Copyright
    LinearLayout copyrightLayout;
    TextView copyrightText;
    ImageView copyrightImg;
    // Headline
    TextView headlineText;
    // Stub
    ViewStub twentyFourHourStub;
    /**
     * Guards inflateBottom so the stub is inflated at most once; a ViewStub cannot be inflated a
     * second time.
     */
    private boolean inflated;
    /**
     * Last weather accepted for a refresh, kept in an instance this holder creates and fills with
     * copyFrom. It is set back to null when a null weather causes a refresh.
     */
    private WeatherInfo currentWeather;
    /**
     * Lets a null weather trigger a refresh only once while nothing has been shown yet.
     */
    private boolean firstLoad = true;

    private boolean initialized = false;

    public boolean isInitialized() {
        return initialized;
    }

    public View getRootView() {
        return rootView;
    }
    /**
     * The context must be stored before refreshCacheKey, because getCacheKey reads the temperature
     * unit through it.
     */
    public void bind(View root) {
        rootView = root;
        context = root.getContext();
        initialized = true;
        bindViews(rootView);
        refreshCacheKey();
    }

    /**
     * Returns whether the page should be redrawn, checking in order: a pending recorded answer,
     * then the weather comparison, then the temperature unit. For example, on the first call with
     * weather W and no snapshot, W is copied and the result is true. A later call with the same
     * condition type compares false, then turns true only if the unit setting changed since the
     * key was stored.
     */
    public boolean checkNeedRefresh(WeatherInfo weather, boolean recordIsNeedRefresh, boolean isCurrentCity) {
        Logger2.a(TAG, "isNeedRefresh, mNeedRefresh:" + needRefreshFlag + ", recordIsNeedRefresh:"
                + recordIsNeedRefresh + ", isDistrictCity:" + isCurrentCity);

        boolean refresh = true;
        // A previous recorded answer wins and is consumed. Any value other than "Y" or "N" is just
        // cleared, and the normal checks run.
        if (!TextUtils.isEmpty(needRefreshFlag)) {
            if ("Y".equals(needRefreshFlag)) {
                needRefreshFlag = "";
                return true;
            } else if ("N".equals(needRefreshFlag)) {
                needRefreshFlag = "";
                return false;
            }
            needRefreshFlag = "";
        }

        // With no weather, refresh on the very first load, or when a snapshot exists so the page
        // can be cleared. Otherwise there is nothing to redraw.
        if (weather == null) {
            if (currentWeather == null && firstLoad) {
                firstLoad = false;
                refresh = true;
            } else if (currentWeather != null) {
                refresh = true;
            } else {
                refresh = false;
            }
        } else {
            if (currentWeather == null) {
                refresh = true;
            } else {
                // A different source type, or a changed condition type, causes a refresh only for
                // the current city. Other cities keep what they show.
                if (!currentWeather.getSourceType().equals(weather.getSourceType())) {
                    refresh = isCurrentCity ? true : false;
                } else if (!TextUtils.isEmpty(currentWeather.getCondition().type)) {
                    if (currentWeather.getCondition().type.equals(
                            weather.getCondition().type)) {
                        refresh = false;
                    } else {
                        refresh = isCurrentCity ? true : false;
                    }
                } else {
                    refresh = false;
                }
            }
        }

        // A refresh snapshots the new weather, or drops the snapshot when the weather is null, so
        // the next call compares against what is now shown.
        if (refresh) {
            if (weather != null) {
                if (currentWeather == null) {
                    currentWeather = new WeatherInfo();
                }
                currentWeather.copyFrom(weather);
            } else {
                currentWeather = null;
            }
        }

        // Unit check: if the unit was A when stored and is now B, an unchanged weather still
        // returns true and the key becomes B. A repeat call with B then returns false.
        if (!refresh) {
            String key = getCacheKey();
            if (!key.equals(cacheKey)) {
                refresh = true;
                cacheKey = key;
            }
        }

        // Store the result so the next call returns it without comparing again.
        if (recordIsNeedRefresh) {
            if (refresh) {
                needRefreshFlag = "Y";
            } else {
                needRefreshFlag = "N";
            }
        }
        return refresh;
    }
    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public void setCityKey(String key) {
        cityKey = key;
    }

    private void bindViews(View view) {
        headlineText = (TextView) view.findViewById(R.id.tv_weather_headline_text);
        mainWeatherContainer = (LinearLayout) view.findViewById(R.id.main_weather_container);
        daysWeatherContainer = (LinearLayout) view.findViewById(R.id.days_weather);
        detailWeatherContainer = (LinearLayout) view.findViewById(R.id.detail_weather);
        windSpeedContainer = (RelativeLayout) view.findViewById(R.id.wind_speed_container);
        lifeWeatherContainer = (LinearLayout) view.findViewById(R.id.life_weather);
        twentyFourHourContainer = (LinearLayout) view
                .findViewById(R.id.twenty_four_hour_weather);
        bindPullRefresh(view);
        bindCurrentViews(view);
        bindTodayTomorrow(view);
        bindTwentyFourHour(view);
        bindForecast(view);
        bindLife(view);
        bindDetail(view);
        bindWind(view);
        bindCopyright(view);
    }

    /**
     * The cache key is just the temperature unit setting, so context must already be set by bind.
     */
    private String getCacheKey() {
        return SettingsUtils.getTemperatureUnit(context);
    }

    private void refreshCacheKey() {
        cacheKey = getCacheKey();
    }

    private void bindPullRefresh(View view) {
        pullRefresh = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh);
        scrollView = (WeatherScrollView) pullRefresh.getRefreshableView();
    }

    private void bindCurrentViews(View view) {
        currentTopLayout = (RelativeLayout) view.findViewById(R.id.rl_weather_current_top);
        currentInfoBottom = (LinearLayout) view.findViewById(R.id.rl_weather_current_info_bottom);
        weatherTypeIcon = (ImageView) view.findViewById(R.id.iv_weather_type);
        temperatureLayout = (TemperatureLayout) view.findViewById(R.id.tl_weather_temp);
        weatherCondition = (TextView) view.findViewById(R.id.weather_condition);
        publishDate = (TextView) view.findViewById(R.id.weather_publish_date);
        liveLayout = (LinearLayout) view.findViewById(R.id.ly_weather_live);
        detailsLayout = (LinearLayout) view.findViewById(R.id.details);
        buttonArea = (LinearLayout) view.findViewById(R.id.ly_btn_area);
        themeBtn = (ImageView) view.findViewById(R.id.iv_btn_theme);
        shareBtn = (ImageView) view.findViewById(R.id.iv_btn_share);
        voiceBtn = (ImageView) view.findViewById(R.id.iv_btn_voice);
        hours24Btn = (ImageView) view.findViewById(R.id.iv_btn_24hours);
        currentMainContainer = (LinearLayout) view.findViewById(R.id.main_weather_container);
    }

    private void bindTodayTomorrow(View view) {
        todayWeather = (LinearLayout) view.findViewById(R.id.today_weather);
        tomorrowWeather = (LinearLayout) view.findViewById(R.id.tomorrow_weather);
    }

    private void bindTwentyFourHour(View view) {
        twentyFourHourRoot = (LinearLayout) view.findViewById(R.id.twenty_four_hour_weather);
        twentyFourHourBg = (LinearLayout) view.findViewById(R.id.twenty_four_hour_bg);
        topLayout = (LinearLayout) view.findViewById(R.id.top_layout);
        switchBtn = (ImageView) view.findViewById(R.id.switch_btn);
        twentyFourHourLayout = (RecyclerView) view.findViewById(R.id.twenty_four_hour_layout);
        // Views inside this stub only enter the hierarchy through inflateBottom, which repeats the
        // needed lookups after inflating.
        twentyFourHourStub = (ViewStub) view.findViewById(R.id.twenty_four_hour_content_replace);
        moreBtn = (LinearLayout) view.findViewById(R.id.more_btn);
    }

    public boolean isInflated() {
        return inflated;
    }

    /**
     * Does nothing before bind (rootView is null) or after the first inflation. The lookups go
     * through rootView because the inflated views replace the stub.
     */
    public void inflateBottom() {
        if (!inflated && rootView != null) {
            twentyFourHourStub.inflate();
            bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottom_layout);
            twentyFourHourLayout = (RecyclerView) rootView
                    .findViewById(R.id.twenty_four_hour_layout);
            inflated = true;
        }
    }

    private void bindForecast(View view) {
        forecastBg = (LinearLayout) view.findViewById(R.id.forecast_bg);
        daysRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_days);
        daysTopLayout = (LinearLayout)view.findViewById(R.id.days_top_layout);
    }

    private void bindLife(View view) {
        // Same id as lifeWeatherContainer, kept as a plain View.
        lifeWeatherView = view.findViewById(R.id.life_weather);
        lifeBg = (RelativeLayout) view.findViewById(R.id.life_bg);
        travItem = (SummaryItemView) view.findViewById(R.id.trav);
        fluItem = (SummaryItemView) view.findViewById(R.id.flu);
        sportItem = (SummaryItemView) view.findViewById(R.id.sport);
        uvIndexItem = (SummaryItemView) view.findViewById(R.id.uv_index);
    }

    private void bindDetail(View view) {
        // Same id as detailWeatherContainer, kept as a plain View.
        detailWeatherView = view.findViewById(R.id.detail_weather);
        detailBg = (RelativeLayout) view.findViewById(R.id.detail_bg);
        pressureItem = (SummaryItemView) view.findViewById(R.id.pressure);
        humItem = (SummaryItemView) view.findViewById(R.id.hum);
        pcpnItem = (SummaryItemView) view.findViewById(R.id.pcpn);
        visibilityItem = (SummaryItemView) view.findViewById(R.id.visibility);
    }

    private void bindWind(View view) {
        windSpeedBg = (RelativeLayout) view.findViewById(R.id.wind_speed_bg);
        firstWindmill = (WindmillView)view.findViewById(R.id.first_windmill);
        secondWindmill = (WindmillView)view.findViewById(R.id.second_windmill);
        labelDirection = (TextView)view.findViewById(R.id.label_direction);
        labelSpeed = (TextView)view.findViewById(R.id.label_speed);
    }

    private void bindCopyright(View view) {
        copyrightText = (TextView) view.findViewById(R.id.copyright_txt);
        copyrightLayout = (LinearLayout) view.findViewById(R.id.copyright);
        copyrightImg = (ImageView) view.findViewById(R.id.copyright_img);
    }

    public WeatherInfo getCurrentWeather() {
        return currentWeather;
    }
}
