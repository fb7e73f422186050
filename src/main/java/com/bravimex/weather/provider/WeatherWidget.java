/*
 * Renders the 4x2 home-screen weather widget in its Wiko layout: one date line plus the current
 * city's temperature, condition and city name. onUpdate and the accepted broadcasts in onReceive
 * lead to updateWidget, which builds the views with the date, adds the weather, sets the tap
 * intent and pushes the result to every placed instance. The date helpers write the static
 * weekText and monthText fields, and buildViews joins them right after into a single string. The
 * custom-date branch can skip those fields and use WidgetUtils text directly.
 */
package com.bravimex.weather.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.bravimex.config.BaseConfigLoader;
import com.bravimex.weather.CityWeatherManager;
import com.bravimex.weather.R;
import com.bravimex.weather.core.model.QueryOptions;
import com.bravimex.weather.core.model.WeatherInfo;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.locale.SettingsUtils;
import com.bravimex.weather.ui.WeatherResources;
import com.bravimex.weather.background.BitmapUtils;
import com.bravimex.weather.util.WidgetUtils;

public class WeatherWidget extends AppWidgetProvider {

    /**
     * Reset from WidgetUtils.isAltice() on each buildViews call; it only picks the Altice date
     * branch.
     */
    private static boolean alticeEnabled = false;
    /**
     * Static and shared across instances; a helper that finds no comma leaves the previous text,
     * which starts out empty.
     */
    private static String weekText = "";
    private static String monthText = "";

    /**
     * Redraws all instances of this provider, since updateWidget fetches every id itself.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Logger2.d("MyWeatherWidget", "[onUpdate]");
        updateWidget(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Standard widget broadcasts reach their callbacks through the base class before the extra
        // actions below are checked.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Logger2.d("MyWeatherWidget", "[onReceive], action:" +action + "\n this:"+ this + ", context:" + context + ", application:" + context.getApplicationContext());

        // Redraws only when an instance exists and the action is a time, date, zone or locale
        // change, an unlock, or one of the two app broadcasts.
        if (widgetExists(context)
                && (Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_DATE_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                || Intent.ACTION_LOCALE_CHANGED.equals(action)
                || "com.bravimex.weather.current.changed".equals(action)
                || Intent.ACTION_USER_PRESENT.equals(action)
                || "android.ape.weather.update".equals(action))) {
            updateWidget(context);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Logger2.d("MyWeatherWidget", "[onEnabled]");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Logger2.d("MyWeatherWidget", "[onDisabled]");
    }

    /**
     * Date first, weather second, tap intent third, then one push of the same RemoteViews to all
     * ids.
     */
    public void updateWidget(Context context) {
        RemoteViews widgetView = buildViews(context);

        updateWeatherViews(context, widgetView);

        PendingIntent pendingintent = createDetailIntent(context);
        widgetView.setOnClickPendingIntent(R.id.widgetLayoutMain, pendingintent);

        // Push update for this widget to the home screen
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context,
                WeatherWidget.class);
        int[] widgetId = manager.getAppWidgetIds(thisWidget);
        manager.updateAppWidget(widgetId, widgetView);
        Logger2.d("MyWeatherWidget", "[setUpWidgetAppViews], widgetId.length:" + widgetId.length);
    }

    /**
     * One layout for all brands. The date branches run in order: Altice, a SUGAR brand from
     * BaseConfigLoader in any case, a system date format containing "EE", the custom-date setting,
     * and otherwise the default pattern.
     */
    public static RemoteViews buildViews(Context context) {
    	final RemoteViews updateViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_main_4x2_wiko);

        String datePattern = Settings.System.getString(context.getContentResolver(),
							Settings.System.DATE_FORMAT);
			Logger2.d("MyWeatherWidget", "[updateViews], data_value:" + datePattern);
			boolean pattern_flag = false;
			// "EE" means the user's format includes the weekday, since "E" is the day-of-week
			// letter.
			if (!TextUtils.isEmpty(datePattern) && datePattern.contains("EE")) {
				pattern_flag = true;
			}
        // The text shown is monthText, two spaces, then weekText; weekText "Mon" and monthText " 5
        // Jan" give " 5 Jan  Mon".
        final StringBuilder dateText = new StringBuilder();
		alticeEnabled = WidgetUtils.isAltice();
		if (alticeEnabled) {
			setAlticeWeekAndMonth(context);
			dateText.append(monthText).append("  ").append(weekText);
		} else if ("SUGAR".equalsIgnoreCase(BaseConfigLoader.getBrand())){
			setWeekAndMonth(context);
			dateText.append(monthText).append("  ").append(weekText);
		} else if (pattern_flag) {
			applyDateFormat(context, datePattern);
			dateText.append(monthText).append("  ").append(weekText);
		} else if (WidgetUtils.isCustomDateEnabled()) {
			if (WidgetUtils.isDefaultDateFormat()) {
				setWeekAndMonth(context);
				dateText.append(monthText).append("  ").append(weekText);
			} else {
                // 添加异常判断
                try {
                    // Any exception from shouldUseDefaultDate or getCustomDateText is caught. The
                    // append runs only after getCustomDateText returns, so a failure never leaves
                    // partial text before the fallback.
                    if (WidgetUtils.shouldUseDefaultDate()) {
                        setWeekAndMonth(context);
                        dateText.append(monthText).append("  ").append(weekText);
                    } else {
                        // The custom text goes in unchanged and does not touch weekText or
                        // monthText.
                        dateText.append(WidgetUtils.getCustomDateText());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    setWeekAndMonth(context);
                    dateText.append(monthText).append("  ").append(weekText);
                }
			}
		} else {
			setWeekAndMonth(context);
			dateText.append(monthText).append("  ").append(weekText);
		}

		// Only the joined date string reaches the layout, in the single date view.
		updateViews.setTextViewText(R.id.date, dateText.toString());

        return updateViews;
    }
	
	/**
	 * Formats now with the Altice pattern; a null result, or one without a comma, keeps the old
	 * field values.
	 */
	private static void setAlticeWeekAndMonth(Context context){
		final String formatted = WidgetUtils.getAlticeDatePattern(context);
		final String date = WeatherResources.formatDate(System.currentTimeMillis(), formatted);
		Logger2.d("MyWeatherWidget", "[setAlticeWeekAndMonth], formatted = " + formatted + ", date = " + date);
		// The split is made at the first comma. monthText keeps a leading space, so "Mon, 5 Jan"
		// gives " 5 Jan".
		if (date != null && date.contains(",")) {
			weekText = date.substring(0, date.indexOf(","));
			monthText = date.substring(date.indexOf(",") + 1);
		}
	}
		
	/**
	 * Expects at least two elements from splitWeekAndMonth. An empty half triggers
	 * setWeekAndMonth, which keeps the split values if its own date has no comma.
	 */
	private static void applyDateFormat(Context context, String pattern){
		String[] weekMonth = WidgetUtils.splitWeekAndMonth(context ,pattern);
		weekText = weekMonth[0];
		monthText = weekMonth[1]; 
		Logger2.d("MyWeatherWidget","setLastThreeDateTypeInSettings------>week = "+weekText+",data_time = "+monthText);
		if(TextUtils.isEmpty(weekText) || TextUtils.isEmpty(monthText)) {
			setWeekAndMonth(context);
		}
	}	
	
	/**
	 * Slashes become spaces for brand "CloudFone", or when the system format contains "EE";
	 * "Mon,05/01" gives weekText "Mon" and monthText "05 01".
	 */
	private static void setWeekAndMonth(Context context) {
		final String formatted = WidgetUtils.getDatePattern(context);
		String date = WeatherResources.formatDate(System.currentTimeMillis(), formatted);
		Logger2.d("MyWeatherWidget", "[setAlticeWeekAndMonth], formatted = " + formatted + ", date = " + date);
		final String brand = Build.BRAND;
		if("CloudFone".equals(brand)) {
			if (date != null) {
				date = date.replace("/", " ");
			}
		} else {
			String datePattern = Settings.System.getString(
									context.getContentResolver(), Settings.System.DATE_FORMAT);
			if (datePattern != null && datePattern.contains("EE")) {
				if (date != null) {
					date = date.replace("/", " ");
				}
			}			
		}
		Logger2.d("MyWeatherWidget","setWeekAndMonth------>222date = "+date);
		
		if (date != null && date.contains(",")) {
			weekText = date.substring(0, date.indexOf(","));
			monthText = date.substring(date.indexOf(",") + 1);
		}
	}

    /**
     * Uses the current city from CityWeatherManager and its cached WeatherInfo; a missing city or
     * missing data shows placeholders. Text and icons use the Wiko text color instead of white.
     */
    private void updateWeatherViews(final Context context,
            final RemoteViews widgetView) {
        final Resources res = context.getResources();
        WeatherResources wr = WeatherResources.getInstance();

        CityWeatherManager manager = CityWeatherManager.getInstance();
        QueryOptions loc = manager.getCurrentCity();

        WeatherInfo weatherInfo = null;
        if (loc != null) {
            weatherInfo = manager.getWeatherInfo(loc.getCityId());
        }

        Logger2.i("MyWeatherWidget", "[updateWeatherViews], weatherInfo:" + weatherInfo);
        // Placeholders are "--" and "N/A", the error icon tinted in the N/A color, the
        // unknown-city string, and the location marker hidden.
        if (weatherInfo == null) {
            widgetView.setViewVisibility(R.id.located_city_icon, View.GONE);
            widgetView.setTextViewText(R.id.cur_temperature, "--");
            widgetView.setTextViewText(R.id.forecast_text, "N/A");

            widgetView.setTextColor(R.id.cur_temperature, res.getColor(R.color.widget_text_weather_wiko));
            widgetView.setTextColor(R.id.forecast_text, res.getColor(R.color.widget_text_weather_wiko));
            setTintedImage(context, widgetView, R.id.temp_units, R.drawable.unit_degree, R.color.widget_text_weather_wiko);
            setTintedImage(context, widgetView, R.id.forecastImage, R.drawable.weather_err_widget, R.color.widget_weather_na_color);

            widgetView.setTextViewText(R.id.cityText,
                    context.getText(R.string.weather_unknow));
        } else {

            widgetView.setTextViewText(R.id.cur_temperature, SettingsUtils
                    .convertTemperature(weatherInfo.getTemperature(), context));
            widgetView.setTextColor(R.id.cur_temperature, res.getColor(R.color.widget_text_weather_wiko));
            setTintedImage(context, widgetView, R.id.temp_units, R.drawable.unit_degree, R.color.widget_text_weather_wiko);

            // The condition code string is parsed to an int and then drives the description, icon
            // and tint lookups.
            int conCode = Integer.valueOf(weatherInfo.getCondition().accCode);
            String conText = "";
            // The provider phrase wins when present; otherwise the text comes from the condition
            // code.
            if(!TextUtils.isEmpty(weatherInfo.getCondition().phrase)) {
            	conText = weatherInfo.getCondition().phrase;
            	widgetView.setTextViewText(R.id.forecast_text, conText);
            }else{
            	conText = wr.getWeatherDescription(conCode);
            	widgetView.setTextViewText(R.id.forecast_text, conText);
            }

            widgetView.setTextColor(R.id.forecast_text, res.getColor(R.color.widget_text_weather_wiko));

            // Passes false as the second argument to the tint lookup, where the transparent widget
            // passes true.
            setTintedImage(context, widgetView, R.id.forecastImage, wr.getAccuWeatherIcon(conCode),
                    wr.getWeatherVectorColor(conCode, false));

            widgetView.setTextViewText(R.id.cityText, weatherInfo.getCityName());

            // loc cannot be null here, because weatherInfo stays null unless loc is set.
            widgetView.setViewVisibility(R.id.located_city_icon,
                    loc.isLocated() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only a VectorDrawable gets the SRC_IN tint. The result is rasterised by BitmapUtils, so the
     * color is fixed inside the bitmap sent to the home screen.
     */
    private void setTintedImage(Context context, RemoteViews rViews, int imgViewId,
                                int drawableId, int colorId) {
        final Resources resources = context.getResources();
        final Drawable drawable = resources.getDrawable(drawableId, null);
        if (drawable instanceof VectorDrawable) {
            drawable.setColorFilter(resources.getColor(colorId), PorterDuff.Mode.SRC_IN);
        }
        rViews.setImageViewBitmap(imgViewId, BitmapUtils.drawableToBitmap(drawable));
    }

    private boolean widgetExists(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context,
                WeatherWidget.class);
        int[] ids = manager.getAppWidgetIds(componentName);
        // A null id array is treated as no instances placed.
        int length = ids == null ? 0 : ids.length;
        Logger2.d("MyWeatherWidget", "widgetExists------>length = " + length);
        return length > 0;
    }

    /**
     * Explicit class-name intent for DetailActivity, with request code 0, no flags and no extras.
     */
    private PendingIntent createDetailIntent(Context buildContext) {
        Intent intent = new Intent();
        intent.setClassName("com.bravimex.weather", "com.bravimex.weather.DetailActivity");
        PendingIntent pendingintent = PendingIntent.getActivity(buildContext, 0,
                intent, 0);
        return pendingintent;
    }
}
