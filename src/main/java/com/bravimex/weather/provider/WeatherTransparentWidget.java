/*
 * Renders a 4x2 home-screen weather widget with the date, the current city's temperature, its
 * condition text and icon, and the city name. onUpdate and the broadcasts accepted in onReceive
 * lead to updateWidget, which calls buildViews to pick a layout and fill the date, then
 * updateWeatherViews to fill the weather, then attaches a tap intent and pushes one RemoteViews to
 * every placed instance. The date helpers share the static weekText and monthText fields.
 * buildViews reads those fields right after one helper runs, so a helper that changes nothing
 * leaves the previous values on screen.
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

import com.bravimex.weather.CityWeatherManager;
import com.bravimex.weather.R;
import com.bravimex.weather.core.model.QueryOptions;
import com.bravimex.weather.core.model.WeatherInfo;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.locale.SettingsUtils;
import com.bravimex.weather.ui.WeatherResources;
import com.bravimex.weather.background.BitmapUtils;
import com.bravimex.weather.util.WidgetUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WeatherTransparentWidget extends AppWidgetProvider {

    /**
     * Reset from WidgetUtils.isAltice() on every buildViews call; it only chooses the Altice date
     * branch.
     */
    private static boolean alticeEnabled = false;
    /**
     * Static, so shared by all instances and calls; the date helpers write weekText and monthText,
     * and buildViews reads them. When a formatted date has no comma, both keep their previous
     * values, which start out empty.
     */
    private static String weekText = "";
    private static String monthText = "";

    /**
     * Every placed instance is redrawn, not only appWidgetIds, because updateWidget looks up all
     * ids of this provider itself.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Logger2.d("WeatherTransparentWidget", "[onUpdate]");
        updateWidget(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class first sends the standard widget broadcasts (update, enabled, disabled) to
        // their callbacks; the extra actions are handled below.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Logger2.d("WeatherTransparentWidget", "[onReceive], action:" +action + "\n this:"+ this + ", context:" + context + ", application:" + context.getApplicationContext());

        // A redraw happens only when an instance is on the home screen and the action is a time,
        // date, time zone or locale change, a device unlock (USER_PRESENT), or one of the two app
        // broadcasts; all other actions are ignored here.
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
        Logger2.d("WeatherTransparentWidget", "[onEnabled]");
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Logger2.d("WeatherTransparentWidget", "[onDisabled]");
    }

    /**
     * The order is base views with the date, then the weather, then the tap target, then the push.
     * The same RemoteViews object goes to every instance.
     */
    public void updateWidget(Context context) {
        RemoteViews widgetView = buildViews(context);

        updateWeatherViews(context, widgetView);

        PendingIntent pendingintent = createDetailIntent(context);
        widgetView.setOnClickPendingIntent(R.id.widgetLayoutMain, pendingintent);

        // Push update for this widget to the home screen
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context,
                WeatherTransparentWidget.class);
        int[] widgetId = manager.getAppWidgetIds(thisWidget);
        manager.updateAppWidget(widgetId, widgetView);
        Logger2.d("WeatherTransparentWidget", "[setUpWidgetAppViews], widgetId.length:" + widgetId.length);
    }

    /**
     * A brand of exactly "SUGAR" gets its own layout. The date branches are then tried in order:
     * Altice, a SUGAR brand in any case, a system date format containing "EE", the default date
     * format, and otherwise the Wiko pattern; the first match wins.
     */
    public static RemoteViews buildViews(Context context) {
        RemoteViews updateViews = null;

        // This check is case-sensitive, while the later brand check uses equalsIgnoreCase, so a
        // brand of "sugar" gets the standard layout but the SUGAR date branch.
        if ("SUGAR".equals(getDeviceBrand())) {
            updateViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_main_4x2_transparent_sugar);
        } else {
            updateViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_main_4x2_transparent);
        }

        // The stored date format can be null or empty; TextUtils.isEmpty covers both, and
        // pattern_flag then stays false.
        String datePattern = Settings.System.getString(context.getContentResolver(),
							Settings.System.DATE_FORMAT);
			Logger2.d("WeatherTransparentWidget", "[updateViews], data_value:" + datePattern);
			boolean pattern_flag = false;
			// In date patterns "E" is the day-of-week letter, so "EE" marks a user format that
			// includes the weekday.
			if (!TextUtils.isEmpty(datePattern) && datePattern.contains("EE")) {
				pattern_flag = true;
			}
        final StringBuilder dateText = new StringBuilder();
		alticeEnabled = WidgetUtils.isAltice();
		if (alticeEnabled) {
			setAlticeWeekAndMonth(context);
			dateText.append(monthText).append("  ").append(weekText);
		} else if ("SUGAR".equalsIgnoreCase(getDeviceBrand())){
			setWeekAndMonth(context);
			dateText.append(monthText).append("  ").append(weekText);
		} else if (pattern_flag) {
			applyDateFormat(context, datePattern);
			dateText.append(monthText).append("  ").append(weekText);
		} else if (WidgetUtils.isDefaultDateFormat()) {
			setWeekAndMonth(context);
			dateText.append(monthText).append("  ").append(weekText);
		}else {
			setWikoWeekAndMonth(context);
			dateText.append(monthText).append("  ").append(weekText);			
		}
		// The two views take whatever the static fields hold after the chosen helper, including
		// stale or empty text when that helper found no comma.
		updateViews.setTextViewText(R.id.date_week, weekText);
		updateViews.setTextViewText(R.id.date_month, monthText);

        return updateViews;
    }
	
	/**
	 * Formats the current time with the Altice pattern. A null result, or one without a comma,
	 * leaves both fields unchanged.
	 */
	private static void setAlticeWeekAndMonth(Context context){
		final String formatted = WidgetUtils.getAlticeDatePattern(context);
		final String date = WeatherResources.formatDate(System.currentTimeMillis(), formatted);
        Logger2.d("WeatherTransparentWidget", "[setAlticeWeekAndMonth], formatted = " + formatted + ", date = " + date);
		// The split is made at the first comma. monthText keeps the space after
		// the comma; for example "Mon, 5 Jan" gives weekText "Mon" and monthText " 5 Jan".
		if (date != null && date.contains(",")) {
			weekText = date.substring(0, date.indexOf(","));
			monthText = date.substring(date.indexOf(",") + 1);
		}
	}
	
	/**
	 * Same comma split as the Altice helper but with the Wiko pattern. Slashes are not replaced
	 * here, so "Mon,05/01" gives monthText "05/01".
	 */
	private static void setWikoWeekAndMonth(Context context){
		final String formatted = WidgetUtils.getWikoDatePattern(context);
		final String date = WeatherResources.formatDate(System.currentTimeMillis(), formatted);
        Logger2.d("WeatherTransparentWidget", "[setWikoWeekAndMonth], formatted = " + formatted + ", date = " + date);
		if (date != null && date.contains(",")) {
			weekText = date.substring(0, date.indexOf(","));
			monthText = date.substring(date.indexOf(",") + 1);
		}
	}	
	
	/**
	 * Relies on splitWeekAndMonth returning an array of at least two elements. If either half is
	 * empty it falls back to setWeekAndMonth; if that fallback finds no comma, the split values,
	 * one of them empty, stay in place.
	 */
	private static void applyDateFormat(Context context, String pattern){
		String[] weekMonth = WidgetUtils.splitWeekAndMonth(context ,pattern);
		weekText = weekMonth[0];
		monthText = weekMonth[1]; 
        Logger2.d("WeatherTransparentWidget","setLastThreeDateTypeInSettings------>week = "+weekText+",data_time = "+monthText);
		if(TextUtils.isEmpty(weekText) || TextUtils.isEmpty(monthText)) {
			setWeekAndMonth(context);
		}
	}	
	
	/**
	 * Slashes become spaces when Build.BRAND is "CloudFone" or when the system date format
	 * contains "EE". For example "Mon,05/01" becomes "Mon,05 01", which gives weekText "Mon" and
	 * monthText "05 01". This check reads Build.BRAND directly, not getDeviceBrand.
	 */
	private static void setWeekAndMonth(Context context) {
		final String formatted = WidgetUtils.getDatePattern(context);
		String date = WeatherResources.formatDate(System.currentTimeMillis(), formatted);
        Logger2.d("WeatherTransparentWidget", "[setAlticeWeekAndMonth], formatted = " + formatted + ", date = " + date);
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
        Logger2.d("WeatherTransparentWidget","setWeekAndMonth------>222date = "+date);
		
		if (date != null && date.contains(",")) {
			weekText = date.substring(0, date.indexOf(","));
			monthText = date.substring(date.indexOf(",") + 1);
		}
	}

    /**
     * Fills the weather part from the CityWeatherManager singleton. A missing current city or a
     * missing cached WeatherInfo for it gives the placeholder state.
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

        // Placeholder state: "--", "N/A", the error icon in the N/A color, the unknown-city
        // string, and the location marker hidden.
        if (weatherInfo == null) {
            widgetView.setViewVisibility(R.id.located_city_icon, View.GONE);
            widgetView.setTextViewText(R.id.cur_temperature, "--");
            widgetView.setTextViewText(R.id.forecast_text, "N/A");

            widgetView.setTextColor(R.id.cur_temperature, res.getColor(R.color.white_color));
            widgetView.setTextColor(R.id.forecast_text, res.getColor(R.color.white_color));
            setTintedImage(context, widgetView, R.id.temp_units, R.drawable.unit_degree, R.color.white_color);
            setTintedImage(context, widgetView, R.id.forecastImage, R.drawable.weather_err_widget, R.color.widget_weather_na_color);

            widgetView.setTextViewText(R.id.cityText,
                    context.getText(R.string.weather_unknow));
        } else {

            // SettingsUtils turns the stored temperature into the text for the user's chosen unit.
            widgetView.setTextViewText(R.id.cur_temperature, SettingsUtils
                    .convertTemperature(weatherInfo.getTemperature(), context));
            widgetView.setTextColor(R.id.cur_temperature, res.getColor(R.color.white_color));
            setTintedImage(context, widgetView, R.id.temp_units, R.drawable.unit_degree, R.color.white_color);

            // The condition code string is parsed as a decimal int. It keys the description, the
            // icon and the tint lookups below.
            int conCode = Integer.valueOf(weatherInfo.getCondition().accCode);
            String conText = "";
            // The provider's own phrase is shown when present; otherwise the text is looked up
            // from the condition code.
            if(!TextUtils.isEmpty(weatherInfo.getCondition().phrase)) {
            	conText = weatherInfo.getCondition().phrase;
            	widgetView.setTextViewText(R.id.forecast_text, conText);
            }else{
            	conText = wr.getWeatherDescription(conCode);
            	widgetView.setTextViewText(R.id.forecast_text, conText);
            }

            widgetView.setTextColor(R.id.forecast_text, res.getColor(R.color.white_color));

            // The tint color comes from the condition code with true as the second argument; the
            // opaque WeatherWidget passes false.
            setTintedImage(context, widgetView, R.id.forecastImage, wr.getAccuWeatherIcon(conCode),
                    wr.getWeatherVectorColor(conCode, true));

            widgetView.setTextViewText(R.id.cityText, weatherInfo.getCityName());

            // loc is non-null here, because weatherInfo is only set when loc is non-null.
            widgetView.setViewVisibility(R.id.located_city_icon,
                    loc.isLocated() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * SRC_IN tinting is applied only to VectorDrawable; it keeps the shape's alpha and replaces
     * its colors. Other drawables are drawn as they are. The drawable is then turned into a
     * bitmap, so the tint is baked into the image sent to the home screen.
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
                WeatherTransparentWidget.class);
        int[] ids = manager.getAppWidgetIds(componentName);
        // A null id array counts as zero instances.
        int length = ids == null ? 0 : ids.length;
        Logger2.d("WeatherTransparentWidget", "widgetExists------>length = " + length);
        return length > 0;
    }

    /**
     * An explicit class-name intent for DetailActivity, with request code 0 and no flags and no
     * extras.
     */
    private PendingIntent createDetailIntent(Context buildContext) {
        Intent intent = new Intent();
        intent.setClassName("com.bravimex.weather", "com.bravimex.weather.DetailActivity");
        PendingIntent pendingintent = PendingIntent.getActivity(buildContext, 0,
                intent, 0);
        return pendingintent;
    }

    // Reads a system property through the hidden android.os.SystemProperties class
    private static String getSystemProperty(String propName, String defaultValue){
        String brand = null;
        // Any reflection failure is printed and leaves brand null, and getDeviceBrand handles
        // null.
        try {
        	Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
        	Method getAcc = SystemProperties.getMethod("get", String.class, String.class);
        	// SystemProperties.get is static, so the Class object passed as the receiver is
        	// ignored by invoke.
        	brand = (String)getAcc.invoke(SystemProperties, propName, defaultValue);
        }catch (ClassNotFoundException e) {
        	e.printStackTrace();
        }catch (NoSuchMethodException e) {
        	e.printStackTrace();
        }catch (InvocationTargetException e) {
        	e.printStackTrace();
        }catch (IllegalAccessException e) {
        	e.printStackTrace();
        }
        
		return brand;
    }

    /**
     * Prefers the ro.product.brand property and falls back to Build.BRAND when the property is
     * null or empty.
     */
    private static String getDeviceBrand() {
        String deviceBrand = getSystemProperty("ro.product.brand", "");
        return deviceBrand == null || deviceBrand.isEmpty() ? Build.BRAND : deviceBrand;
    }
    
}
