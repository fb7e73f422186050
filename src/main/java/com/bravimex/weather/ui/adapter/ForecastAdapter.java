/*
 * Fills a horizontal list of daily forecast columns, each showing a weekday label, a month-day
 * label, a weather icon and one segment of a temperature line drawn by ForecastLineView. The
 * constructor and updateForecasts copy the forecasts into the adapter's own list and convert the
 * overall high and low range once. bindForecastItem then converts each day's high and low, and its
 * neighbours', so the line view gets its range and its points in the same unit. Column width is
 * fixed when a holder is created, from the screen width, the side margin and visibleColumns. Row
 * clicks go through this adapter as the single listener and are forwarded with the position stored
 * in the view's tag.
 */
package com.bravimex.weather.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.weather.R;
import com.bravimex.weather.background.NumberParser;
import com.bravimex.weather.core.model.WeatherInfo;
import com.bravimex.weather.locale.DateUtils;
import com.bravimex.weather.locale.SettingsUtils;
import com.bravimex.weather.ui.WeatherResources;
import com.bravimex.weather.widget.ForecastLineView;

import java.util.ArrayList;
import java.util.List;

public class ForecastAdapter extends RecyclerView.Adapter<ForecastAdapter.ForecastViewHolder>
        implements View.OnClickListener {

    private Context context;
    private List<WeatherInfo.Forecast> items;
    /**
     * Overall high and low for the whole list, stored after unit conversion and handed to every
     * row's line view as its vertical range.
     */
    private int highTempOffset;
    private int lowTempOffset;

    /**
     * Zero until getScreenWidth first reads the display; after that the stored value is reused
     * without reading the display again.
     */
    private int screenWidthCache;// 屏幕宽度
    private float visibleColumns;// 预计屏幕上显示几个列表数据
    private String timeZoneId;// 时区
    private WeatherResources weatherUiHelper;

    /**
     * Receives the clicked row view and the adapter position that view was last bound to.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public void onBindViewHolder(ForecastViewHolder holder, int position) {
        bindForecastItem(holder, position);
    }

    @Override
    public ForecastViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createForecastHolder(parent, viewType);
    }

    public ForecastAdapter(Context context, List<WeatherInfo.Forecast> items, int highTempOffset,
                           int lowTempOffset, float visibleColumns, String timeZoneID) {
        this.context = context;


        // The field is always null at this point in the constructor, so a fresh list is made;
        // copying the entries means later changes to the caller's list don't reach this adapter.
        if (this.items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items.clear();
        }
        this.items.addAll(items);

        // 摄氏度 /华氏度 高低温平均气温值转换
        this.highTempOffset = SettingsUtils.convertTemperature(highTempOffset, this.context);
        this.lowTempOffset = SettingsUtils.convertTemperature(lowTempOffset, this.context);

        // 预计屏幕上显示，几个列表数据
        this.visibleColumns = visibleColumns;

        // 天气系统，返回时区
        this.timeZoneId = timeZoneID;

        //用于获取week和日期icon
        this.weatherUiHelper = WeatherResources.getInstance();

    }

    private OnItemClickListener itemClickListener = null;

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a listener is set; the position comes from the tag that
        // bindForecastItem sets, so a view must have been bound before its click is handled.
        if (itemClickListener != null) {
            int position = (Integer) v.getTag();
            itemClickListener.onItemClick(v, position);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public ForecastViewHolder createForecastHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_forecast_layout, parent, false);

        int screenMarginLR = context.getResources().getDimensionPixelSize(R.dimen.forecast_item_margin_s_e);
        // Each column gets an equal share of the screen width minus the margin on both sides; e.g.
        // a 1080 px screen, a 24 px margin and 4.5 visible columns give (1080 - 48) / 4.5 =
        // 229.33, truncated to 229 px.
        int itemWidth = (int) ((getScreenWidth() - screenMarginLR * 2)
                / this.visibleColumns);
        view.getLayoutParams().width = itemWidth;

        ForecastViewHolder holder = new ForecastViewHolder(view);
        holder.lineView = view.findViewById(R.id.view_line);
        holder.weekText = (TextView) view.findViewById(R.id.id_week_text_tv);
        holder.dayText = (TextView) view.findViewById(R.id.id_day_text_tv);
        holder.iconView = (ImageView) view.findViewById(R.id.id_day_icon_iv);
        holder.forecastLine = (ForecastLineView) view.findViewById(R.id.wea_line);

        // One listener serves every row; rows are told apart by their tag, not by separate
        // listener instances.
        view.setOnClickListener(this);
        return holder;
    }

    /**
     * Reads the display width in pixels once and reuses it for every later holder; the cached
     * value is not refreshed if the display width changes afterwards.
     */
    private int getScreenWidth() {
        if (screenWidthCache > 0) {
            return screenWidthCache;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidthCache = metrics.widthPixels;

        return screenWidthCache;
    }

    public void bindForecastItem(ForecastViewHolder holder, int position) {

        holder.itemView.setTag(position);

        // Holders are reused, so the divider must be set both ways: hidden under the last column
        // only, shown on all others.
        if (position == this.getItemCount() - 1) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
        int[] data = new int[this.items.size()];
        Resources res = context.getResources();

        WeatherInfo.Forecast item = items.get(position);

        // 解析天气类型
        int code = 0;
        // A missing or empty code leaves 0, which is still passed to getAccuWeatherIcon below.
        if (item.accCode != null && !item.accCode.isEmpty()) {
            code = NumberParser.toInt(item.accCode);
        }

        float[] f = null;
        int color = res.getColor(R.color.normal_weather_color);
        data[position] = color;

        // 设置字体颜色
        holder.weekText.setTextColor(color);
        holder.dayText.setTextColor(color);
        // Stays 1 when the forecast has no date, and is passed on to the line view together with
        // the temperatures.
        int nowCompare = 1;
        if (item.date > 0) {
            long now = System.currentTimeMillis();
            // Compares today's date, formatted in the forecast's time zone, with the forecast
            // date: 0 labels the column as today, a negative result shows the short weekday dimmed
            // to half opacity, and any other result shows the weekday at full opacity.
            nowCompare = DateUtils.compareDates(DateUtils.formatDateInZone(timeZoneId, now),
                    DateUtils.formatDate(item.date));

            // Every branch sets all three alphas because a reused holder may still carry half
            // opacity from an earlier row.
            if (nowCompare == 0) {
                holder.weekText.setText(context.getString(R.string.today));
                holder.weekText.setAlpha(1.0f);
                holder.dayText.setAlpha(1.0f);
                holder.iconView.setAlpha(1.0f);
            } else if (nowCompare < 0) {
                holder.weekText.setText(weatherUiHelper.formatDate(item.date, "EE"));
                holder.weekText.setAlpha(0.5f);
                holder.dayText.setAlpha(0.5f);
                holder.iconView.setAlpha(0.5f);
            } else {
                holder.weekText.setText(weatherUiHelper.formatDate(item.date, "EE"));
                holder.weekText.setAlpha(1.0f);
                holder.dayText.setAlpha(1.0f);
                holder.iconView.setAlpha(1.0f);
            }
            holder.dayText.setText(DateUtils.formatMonthDay (item.date));
        } else {
            holder.dayText.setText("--");
            holder.weekText.setText("--");
            holder.weekText.setAlpha(1.0f);
            holder.dayText.setAlpha(1.0f);
            holder.iconView.setAlpha(1.0f);
        }

        // mutate gives this row its own drawable state, so the tint applied below doesn't change
        // other users of the same icon resource; only vector icons are tinted.
        Drawable icon = res.getDrawable(weatherUiHelper.getAccuWeatherIcon(code)).mutate();
        if (icon instanceof VectorDrawable) {
            icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        holder.iconView.setImageDrawable(icon);

        // wea_temp_line 需要定制的 view
        holder.forecastLine.setRange(highTempOffset, lowTempOffset);

        // f holds high temperatures and fb low ones: index 1 is this day, index 0 the midpoint
        // with the previous day and index 2 the midpoint with the next day, so adjacent columns
        // share the value at their common edge.
        f = new float[3];
        float[] fb = new float[3];

        int middleb = SettingsUtils.convertTemperature(NumberParser.toInt(item.high), context);
        int middlec = SettingsUtils.convertTemperature(NumberParser.toInt(item.low), context);

        f[1] = middleb;
        fb[1] = middlec;

        if (position > 0) {
            WeatherInfo.Forecast itemBefor = this.items.get(position - 1);
            int beforeb = SettingsUtils.convertTemperature(NumberParser.toInt(itemBefor.high), context);
            int beforec = SettingsUtils.convertTemperature(NumberParser.toInt(itemBefor.low), context);

            // Multiplying by 1.0f keeps the half: highs of 21 and 24 give 22.5 rather than 22.
            f[0] = (beforeb + middleb) * 1.0f / 2;
            fb[0] = (beforec + middlec) * 1.0f / 2;

        } else {
            // The first column has no left neighbour, so both of its left edge values are 0.
            f[0] = 0f;
            fb[0] = 0f;
        }

        if (position < items.size() - 1) {
            WeatherInfo.Forecast itemEnd = this.items.get(position + 1);
            int endb = SettingsUtils.convertTemperature(NumberParser.toInt(itemEnd.high), context);
            int endc = SettingsUtils.convertTemperature(NumberParser.toInt(itemEnd.low), context);

            f[2] = (endb + middleb) * 1.0f / 2;
            fb[2] = (endc + middlec) * 1.0f / 2;
        } else {
            // Likewise the last column has no right neighbour, so both right edge values are 0.
            f[2] = 0f;
            fb[2] = 0f;
        }

        // All temperatures here are in the same converted unit as the range set just above.
        holder.forecastLine.setData(f, fb, position, this.items.size(), nowCompare);


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only the item view is stored by the constructor; the other fields are filled in by
     * createForecastHolder.
     */
    public static class ForecastViewHolder extends RecyclerView.ViewHolder {
        public ForecastViewHolder(View v) {
            super(v);
        }

        TextView weekText;
        TextView dayText;
        ImageView iconView;
        ForecastLineView forecastLine;
        View lineView;// 分割线
    }

    /**
     * 更新预报列表数据
     *
     * @param items
     * @param highTempOffset
     * @param lowTempOffset
     */
    public void updateForecasts(List<WeatherInfo.Forecast> items, int highTempOffset,
                                int lowTempOffset) {
        // After construction the list already exists, so this clears and refills it;
        // notifyDataSetChanged then rebinds every visible row with the new range and values.
        if (this.items == null) {
            this.items = new ArrayList<WeatherInfo.Forecast>();
        } else {
            this.items.clear();
        }
        this.items.addAll(items);

        this.highTempOffset = SettingsUtils.convertTemperature(highTempOffset, context);
        this.lowTempOffset = SettingsUtils.convertTemperature(lowTempOffset, context);

        notifyDataSetChanged();
    }

}
