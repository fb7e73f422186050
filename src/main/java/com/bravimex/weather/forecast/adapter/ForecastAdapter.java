/*
 * Binds a list of daily forecasts into a RecyclerView, one column per day, showing weekday, date,
 * day and night icons with their texts, two percentage texts and one slice of a temperature line
 * chart. onCreateViewHolder inflates a row and sizes it from the cached screen width, and
 * onBindViewHolder fills it through bindItem, which also reads the neighbouring items so that each
 * chart slice agrees with the next at their shared edge. bindItem stores the row position as the
 * view's tag, and the adapter's own click handler reads it back for the registered listener.
 * setSelectedPosition moves the highlight by rebinding every row.
 */
package com.bravimex.weather.forecast.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.weather.R;
import com.bravimex.weather.core.model.WeatherInfo;
import com.bravimex.weather.background.NumberParser;
import com.bravimex.weather.locale.DateUtils;
import com.bravimex.weather.locale.SettingsUtils;
import com.bravimex.weather.ui.WeatherResources;
import com.bravimex.weather.widget.ForecastLineView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over its own copy of the forecast list; it also acts as the click handler for every item
 * view it creates.
 */
public class ForecastAdapter extends RecyclerView.Adapter implements
        View.OnClickListener {
    private Context context;

    private OnItemClickListener listener = null;

    private List<WeatherInfo.Forecast> items;

    /**
     * Cached display width in pixels; 0 means it has not been measured yet (see getScreenWidth).
     */
    private int screenWidth;

    private int itemWidth;

    private int itemSpacing;

    /**
     * Row whose selected-line view is shown; bindItem compares each position against it.
     */
    private int selectedPosition;

    /**
     * Divisor applied to the screen width to get each row's width in createItemViewHolder.
     */
    private float density;

    private boolean useRealMetrics;

    /**
     * Zone used to format the current time when bindItem decides whether a row is today.
     */
    private String timeZoneId;

    private WeatherResources weatherResources;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((DayViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Copies the given items into a list owned by the adapter, so adding to or removing from the
     * caller's list later does not reach it; items must not be null, because addAll throws on
     * null. Width and spacing pass through SettingsUtils.convertTemperature and are later handed
     * to each chart slice.
     */
    public ForecastAdapter(Context context, List<WeatherInfo.Forecast> items, int width, int spacing,
            int selectedPosition,
            float density, boolean useRealMetrics,
            String timeZoneId) {
        this.context = context;
        if (this.items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items.clear();
        }
        this.items.addAll(items);
        this.itemWidth = SettingsUtils.convertTemperature(width, context);
        this.itemSpacing = SettingsUtils.convertTemperature(spacing, context);
        this.selectedPosition = selectedPosition;
        this.density = density;
        this.useRealMetrics = useRealMetrics;
        this.timeZoneId = timeZoneId;
        weatherResources = WeatherResources.getInstance();
    }

    @Override
    public void onClick(View v) {
        // The tag is the position set by the last bindItem for this view, so recycled views report
        // their current position.
        if (listener != null) {
            listener.onItemClick(v, (Integer) v.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public DayViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_forecast_detail_layout, parent, false);
        // Row width is the screen width in pixels divided by density; for example, 1080 px with a
        // density of 3 gives 360.
        view.getLayoutParams().width = (int) (getScreenWidth(useRealMetrics) / density);

        DayViewHolder holder = new DayViewHolder(view);
        holder.lineView = view.findViewById(R.id.view_line);
        holder.selectedLineView = view.findViewById(R.id.view_line_selected);
        holder.weekText = (TextView) view.findViewById(R.id.id_week_text_tv);
        holder.dayText = (TextView) view.findViewById(R.id.id_day_text_tv);
        holder.dayIcon = (ImageView) view.findViewById(R.id.id_day_icon_iv);
        holder.nightIcon = (ImageView) view.findViewById(R.id.id_night_icon_iv);
        holder.conditionText = (TextView) view.findViewById(R.id.id_weather_condition_tv);
        holder.nightConditionText = (TextView) view.findViewById(R.id.id_weather_night_condition_tv);
        holder.rainText = (TextView) view.findViewById(R.id.tv_forecast_rain_probability);
        holder.snowText = (TextView) view.findViewById(R.id.tv_forecast_snow_probability);
        holder.lineChart = (ForecastLineView) view.findViewById(R.id.wea_line);
        holder.rainIcon = (ImageView) view.findViewById(R.id.iv_forecast_rain_probability);
        holder.snowIcon = (ImageView) view.findViewById(R.id.iv_forecast_snow_probability);

        // Every row shares this adapter as its click handler; the position comes from the view
        // tag, not from the holder.
        view.setOnClickListener(this);

        return holder;
    }

    /**
     * Measures once and caches the result; after the first call the argument has no effect,
     * because the cached width is returned.
     */
    private int getScreenWidth(boolean useRealMetrics) {
        if (screenWidth > 0) {
            return screenWidth;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (useRealMetrics) {
            wm.getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            wm.getDefaultDisplay().getMetrics(displayMetrics);
        }
        screenWidth = displayMetrics.widthPixels;
        return screenWidth;
    }

    public void bindItem(DayViewHolder holder, int position) {

        // Read back by onClick to report which row was tapped.
        holder.itemView.setTag(position);

        // The last row hides its divider line.
        if (position == this.getItemCount() - 1) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }

        // INVISIBLE rather than GONE keeps the highlight's layout space, so rows do not shift when
        // the selection moves.
        if (selectedPosition == position) {
            holder.selectedLineView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedLineView.setVisibility(View.INVISIBLE);
        }

        int[] colors = new int[items.size()];
        Resources resources = this.context.getResources();

        WeatherInfo.Forecast item = items.get(position);
        // A null or empty code falls back to 0, which is still passed to the icon and text lookups
        // below; the day code comes from accCode and the night code from codeDay.
        int dayIconCode = 0;
        if (item.accCode != null && !item.accCode.isEmpty()) {
            dayIconCode = NumberParser.parseInt(item.accCode);
        }
        int nightIconCode = 0;
        if (item.codeDay != null && !item.codeDay.isEmpty()) {
            nightIconCode = NumberParser.parseInt(item.codeDay);
        }

        int color = resources.getColor(R.color.normal_weather_color);

        colors[position] = color;
        holder.weekText.setTextColor(colors[position]);
        holder.dayText.setTextColor(colors[position]);
        holder.conditionText.setTextColor(colors[position]);

        // compare stays 1 when the item has no date, and it is passed to the chart unchanged.
        int compare = 1;
        if (item.date > 0) {
            long localeNow = System.currentTimeMillis();

            // The current time is formatted in the location's zone and the item date is formatted
            // separately; compareDates then picks the label and the alpha.
            String inZone = DateUtils.formatDateInZone(timeZoneId, localeNow);
            String string = DateUtils.formatDate(item.date);
            compare = DateUtils.compareDates(inZone, string);
            // A zero result labels the row with the today string and draws it at full alpha.
            if (compare == 0) {
                holder.weekText.setText(context.getString(R.string.today));
                holder.weekText.setAlpha(1.0f);
                holder.dayText.setAlpha(1.0f);
                holder.dayIcon.setAlpha(1.0f);
                holder.nightIcon.setAlpha(1.0f);
                holder.conditionText.setAlpha(1.0f);
                holder.nightConditionText.setAlpha(1.0f);
                holder.rainText.setAlpha(1.0f);
                holder.snowText.setAlpha(1.0f);
                holder.rainIcon.setAlpha(1.0f);
                holder.snowIcon.setAlpha(1.0f);
            } else if (compare < 0) {
                holder.weekText.setText(
                        weatherResources.formatDate(Long.valueOf(item.date), "EE"));
                holder.weekText.setAlpha(0.5f);
                holder.dayText.setAlpha(0.5f);
                holder.dayIcon.setAlpha(0.5f);
                holder.nightIcon.setAlpha(0.5f);
                holder.conditionText.setAlpha(0.5f);
                holder.nightConditionText.setAlpha(0.5f);
                holder.rainText.setAlpha(0.5f);
                holder.snowText.setAlpha(0.5f);
                holder.rainIcon.setAlpha(0.5f);
                holder.snowIcon.setAlpha(0.5f);
            } else {
                holder.weekText.setText(
                        weatherResources.formatDate(Long.valueOf(item.date), "EE"));
                holder.weekText.setAlpha(1.0f);
                holder.dayText.setAlpha(1.0f);
                holder.dayIcon.setAlpha(1.0f);
                holder.nightIcon.setAlpha(1.0f);
                holder.conditionText.setAlpha(1.0f);
                holder.nightConditionText.setAlpha(1.0f);
                holder.rainText.setAlpha(1.0f);
                holder.snowText.setAlpha(1.0f);
                holder.rainIcon.setAlpha(1.0f);
                holder.snowIcon.setAlpha(1.0f);
            }
            holder.dayText.setText(DateUtils.formatMonthDay(item.date));
        } else {
            holder.dayText.setText("--");
            holder.weekText.setText("--");
            holder.weekText.setAlpha(1.0f);
            holder.dayText.setAlpha(1.0f);
            holder.dayIcon.setAlpha(1.0f);
            holder.nightIcon.setAlpha(1.0f);
            holder.conditionText.setAlpha(1.0f);
            holder.nightConditionText.setAlpha(1.0f);
            holder.rainText.setAlpha(1.0f);
            holder.snowText.setAlpha(1.0f);
            holder.rainIcon.setAlpha(1.0f);
            holder.snowIcon.setAlpha(1.0f);
        }
        // Only vector icons are tinted with the row color; other drawables keep their own colors.
        // The day icon comes from getAccuWeatherIcon and the night icon from getWeatherIcon.
        Drawable dayDrawable = resources.getDrawable(
                weatherResources.getAccuWeatherIcon(dayIconCode));
        if (dayDrawable instanceof VectorDrawable) {
            dayDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        holder.dayIcon.setImageDrawable(dayDrawable);
        holder.conditionText.setText(weatherResources.getWeatherDescription(dayIconCode));

        Drawable nightDrawable = resources.getDrawable(
                weatherResources.getWeatherIcon(nightIconCode));
        if (nightDrawable instanceof VectorDrawable) {
            nightDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        holder.nightIcon.setImageDrawable(nightDrawable);
        holder.nightConditionText.setText(weatherResources.getWeatherText(nightIconCode));

        // Each percent text defaults to 0% when details or its field is missing; otherwise the raw
        // string gets a percent sign, for example "40" becomes "40%".
        String day = "0%";
        if (item.details != null && !TextUtils.isEmpty(item.details.sunrise)) {
            day = item.details.sunrise + "%";
        }
        holder.rainText.setText(day);
        String night = "0%";
        if (item.details != null && !TextUtils.isEmpty(item.details.sunset)) {
            night = item.details.sunset + "%";
        }
        holder.snowText.setText(night);

        holder.lineChart.setRange(itemWidth, itemSpacing);
        // Each slice gets three points per series: index 0 is the left edge, 1 is this day and 2
        // is the right edge.
        float[] low = new float[3];
        float[] high = new float[3];

        // Middle point is this day; the ends are midpoints shared with the neighbouring days
        int currentLow = SettingsUtils.convertTemperature(NumberParser.parseInt(item.low), context);
        int currentHigh = SettingsUtils.convertTemperature(NumberParser.parseInt(item.high), context);
        low[1] = currentLow;
        high[1] = currentHigh;

        // The first row has no left neighbour, so its left edge is 0 rather than a midpoint.
        if (position <= 0) {
            low[0] = 0;
            high[0] = 0;
        } else {
            WeatherInfo.Forecast previous = items.get(position - 1);
            int previousLow = SettingsUtils.convertTemperature(
                    NumberParser.parseInt(previous.low), context);
            int previousHigh = SettingsUtils.convertTemperature(
                    NumberParser.parseInt(previous.high), context);
            // Halving in float keeps half degrees: a previous low of 13 and a current low of 14
            // give 13.5 rather than 13.
            low[0] = (previousLow + currentLow) * 1.0f / 2;
            high[0] = (previousHigh + currentHigh) * 1.0f / 2;
        }

        // Likewise, the last row has no right neighbour, so its right edge is 0.
        if (position >= items.size() - 1) {
            low[2] = 0;
            high[2] = 0;
        } else {
            WeatherInfo.Forecast next = items.get(position + 1);
            int nextLow = SettingsUtils.convertTemperature(
                    NumberParser.parseInt(next.low), context);
            int nextHigh = SettingsUtils.convertTemperature(
                    NumberParser.parseInt(next.high), context);
            low[2] = (currentLow + nextLow) * 1.0f / 2;
            high[2] = (currentHigh + nextHigh) * 1.0f / 2;
        }

        // The edges of adjacent slices are equal; for example, row 2's right edge and row 3's left
        // edge are both the mean of those two days. Position and item count go to the chart along
        // with the points.
        holder.lineChart.setData(low, high, position, items.size(), compare);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Fields are looked up once in createItemViewHolder and reused on every bind.
     */
    public static class DayViewHolder extends RecyclerView.ViewHolder {
        View lineView;
        View selectedLineView;
        TextView weekText;
        TextView dayText;
        ImageView dayIcon;
        ImageView nightIcon;
        TextView conditionText;
        TextView nightConditionText;
        TextView rainText;
        TextView snowText;
        ForecastLineView lineChart;
        ImageView rainIcon;
        ImageView snowIcon;

        public DayViewHolder(View view) {
            super(view);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * Rebinds every row, because both the old and the new selected rows must change their
     * highlight.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }
}
