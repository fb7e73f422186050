/*
 * Fills a horizontal list of hourly columns, each with a time, an icon or humidity reading, and a
 * temperature, where two given positions are drawn as sunrise and sunset columns instead. The
 * constructor and setData store the list by reference along with the indices and texts, then
 * decide once for the whole list whether weather icons or humidity are shown. setData doesn't
 * notify the RecyclerView, so the caller has to trigger a redraw. bindHourlyItem sizes each column
 * from the screen width and that decision, dims the columns before nowIndex, and then picks the
 * sunrise, sunset or normal layout.
 */
package com.bravimex.weather.ui.adapter;

import android.content.Context;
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
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.locale.DateUtils;
import com.bravimex.weather.locale.SettingsUtils;
import com.bravimex.weather.ui.WeatherResources;

import java.util.ArrayList;

public class TwentyFourHourAdapter extends RecyclerView.Adapter<TwentyFourHourAdapter.TwentyFourHourViewHolder> {

    /**
     * All five child views are looked up once when the holder is made, so binding only sets their
     * contents.
     */
    public static class TwentyFourHourViewHolder extends RecyclerView.ViewHolder {

        /**
         * Up text.
         */
        TextView topText;// 上面的文本，通常是时间
        /**
         * Down text.
         */
        TextView bottomText;//下面的文本  通常是温度
        /**
         * Image view.
         */
        ImageView iconView;
        /**
         * Icon bottom text.
         */
        TextView iconBottomText;//图标下面的文本  通常是湿度
        /**
         * Right divider line.
         */
        View lineRight;

        /**
         * Instantiates a new view holder.
         *
         * @param view     the view
         */
        public TwentyFourHourViewHolder(View view) {
            super(view);
            this.topText = (TextView) view.findViewById(R.id.top_text);
            this.bottomText = (TextView) view.findViewById(R.id.bottom_text);
            this.iconView = (ImageView) view.findViewById(R.id.icon);
            this.iconBottomText = (TextView) view.findViewById(R.id.icon_bottom_text);
            this.lineRight = view.findViewById(R.id.view_line_right);
        }
    }

    private Context context;
    /**
     * The Hourly items.
     */
    private ArrayList<WeatherInfo.Hourly> hourlyItems;
    /**
     * Number of columns expected across the screen; the screen width minus both margins is divided
     * by it.
     */
    private float visibleColumns;
    /**
     * Positions drawn as sunrise and sunset columns; each must be at least 1, since those columns
     * show the temperature of the item before them.
     */
    private int sunriseIndex;
    private int sunsetIndex;
    /**
     * Columns before this position are drawn at half opacity; -1 turns the dimming off.
     */
    private int nowIndex;
    private String sunriseText;
    private String sunsetText;
    /**
     * Set by computeShowIcons each time setData runs: true shows weather icons in every normal
     * column, false shows humidity instead.
     */
    private Boolean showWeatherIcons;
    private String timeZoneId;

    private WeatherResources weatherUiHelper;
    private int screenWidthCache;

    /**
     * Instantiates a new Data adapter.
     *  @param context              the context
     * @param hourlyItems          the hourly items
     * @param sunriseIndex         the sunrise index
     * @param sunsetIndex          the sunset index
     * @param nowIndex             the now index
     * @param sunriseText          the sunrise text
     * @param sunsetText           the sunset text
     * @param timeZoneId           the timeZoneId
     * @param visibleColumns       the visible columns
     */
    public TwentyFourHourAdapter(Context context, ArrayList<WeatherInfo.Hourly> hourlyItems, int sunriseIndex,
                                 int sunsetIndex, int nowIndex, String sunriseText, String sunsetText, String timeZoneId, float visibleColumns) {
        this.context = context;
        setData(hourlyItems, sunriseIndex, sunsetIndex, nowIndex, sunriseText, sunsetText, timeZoneId, visibleColumns);
    }

    /**
     * Set data. 数据刷新
     *
     * @param hourlyItems          the hourly items
     * @param sunriseIndex         the sunrise index
     * @param sunsetIndex          the sunset index
     * @param nowIndex             the now index
     * @param sunriseText          the sunrise text
     * @param sunsetText           the sunset text
     * @param timeZoneId           the time zone id
     * @param visibleColumns       the visible columns
     */
    public void setData(ArrayList<WeatherInfo.Hourly> hourlyItems, int sunriseIndex,
                        int sunsetIndex, int nowIndex, String sunriseText, String sunsetText, String timeZoneId, float visibleColumns) {

        // Kept by reference, so the caller's list is what getItemCount and binding read.
        this.hourlyItems = hourlyItems;
        this.sunriseIndex = sunriseIndex;
        this.sunsetIndex = sunsetIndex;
        this.nowIndex = nowIndex;
        this.sunriseText = sunriseText;
        this.sunsetText = sunsetText;
        this.timeZoneId = timeZoneId;
        this.visibleColumns=visibleColumns;

        weatherUiHelper = WeatherResources.getInstance();
        // Must run after the list and both indices are stored, since it reads all three.
        showWeatherIcons = computeShowIcons();
    }

    @Override
    public void onBindViewHolder(TwentyFourHourViewHolder holder, int position) {
        bindHourlyItem(holder, position);
    }

    @Override
    public TwentyFourHourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHourlyHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {

        // A null list counts as zero items.
        if(hourlyItems == null || hourlyItems.size()<=0){
            return 0;
        }
        return hourlyItems.size();

    }

    public TwentyFourHourViewHolder createHourlyHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.twentyfourhour_item, parent, false);

        TwentyFourHourViewHolder holder = new TwentyFourHourViewHolder(view);
        return holder;
    }

    public void bindHourlyItem(final TwentyFourHourViewHolder holder, int position) {
        // A new LayoutParams is built on every bind; the MATCH_PARENT values are placeholders, as
        // width and height are both replaced below.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Holders are reused, so the right divider is set both ways: hidden only for the last
        // column.
        if(position == hourlyItems.size()-1){
            holder.lineRight.setVisibility(View.GONE);
        }else{
            holder.lineRight.setVisibility(View.VISIBLE);
        }

        int screenMarginLR = context.getResources().getDimensionPixelSize(R.dimen.forecast_item_margin_s_e);
        // Screen width minus both side margins, divided by visibleColumns and truncated; e.g. 1080
        // px with 24 px margins and 6 columns gives 1032 / 6 = 172 px.
        int itemWidth = (int) ((getScreenWidth() - screenMarginLR * 2)
                / this.visibleColumns);
        params.width = itemWidth;

        // Icon mode and humidity mode use different row heights, and the mode is the same for
        // every row.
        if(showWeatherIcons){
            params.height = context.getResources().getDimensionPixelSize(R.dimen.twenty_four_hour_layout_weather_type_height);
        }else{
            params.height = context.getResources().getDimensionPixelSize(R.dimen.twenty_four_hour_layout_height);
        }
        // The params are RecyclerView.LayoutParams, the type a RecyclerView uses for its children.
        holder.itemView.setLayoutParams(params);    //注意使用参数类型


        String units = context.getString(R.string.unit_degree);
        // With nowIndex 3, columns 0 to 2 are dimmed and columns from 3 on are fully opaque; every
        // view's alpha is set on both paths because holders are reused.
        if((this.nowIndex != -1) && position < this.nowIndex){
            holder.topText.setAlpha(0.5f);
            holder.iconBottomText.setAlpha(0.5f);
            holder.bottomText.setAlpha(0.5f);
            holder.iconView.setAlpha(0.5f);
        } else {
            holder.topText.setAlpha(1.0f);
            holder.iconBottomText.setAlpha(1.0f);
            holder.bottomText.setAlpha(1.0f);
            holder.iconView.setAlpha(1.0f);
        }

        WeatherInfo.Hourly item = hourlyItems.get(position);

        int code = 0;
        try {
            // The icon code is read from item.visibility; a null or non-numeric value throws
            // NumberFormatException, which is logged and leaves code at 0.
            code = Integer.parseInt(item.visibility);
        } catch (NumberFormatException e) {
            Logger2.info("TwentyFourHourAdapter", " hourly code String to int error ! ");
        }

        // Sunrise is tested first, so if both indices point at the same position the sunrise
        // column is shown.
        if(position == this.sunriseIndex){
            // 日出的时间

            if(!TextUtils.isEmpty(sunriseText)){
                holder.topText.setText(sunriseText);
            } else {
                holder.topText.setText("--");
            }

            holder.iconBottomText.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.drawable.ic_sunrise);
            // The sunrise column repeats the previous item's temperature, which is why a
            // sunriseIndex of 0 would fail with an IndexOutOfBoundsException here.
            holder.bottomText.setText(localizeText(hourlyItems.get(position-1).temperature) + units);

        } else if((position) == this.sunsetIndex){
            // 日落的时间

            if(!TextUtils.isEmpty(sunsetText)){
                holder.topText.setText(sunsetText);
            } else {
                holder.topText.setText("--");
            }

            holder.iconBottomText.setVisibility(View.GONE);
            holder.iconView.setImageResource(R.drawable.ic_sunset);
            // As for sunrise, the temperature shown comes from the item before this position.
            holder.bottomText.setText(localizeText(hourlyItems.get(position-1).temperature) + units);

        } else {

            if (item.date > 0) {
                // Times are formatted in the location's time zone; a date of 0 or less shows a
                // placeholder.
                holder.topText.setText(DateUtils.formatTimeInZone(timeZoneId, item.date));
            } else {
                holder.topText.setText("--");
            }

            if(showWeatherIcons) {
                // The humidity text is hidden because icon mode doesn't use it.
                holder.iconBottomText.setVisibility(View.GONE);
                Drawable icon = context.getResources().getDrawable(weatherUiHelper.getAccuWeatherIcon(code)).mutate();
                if (icon instanceof VectorDrawable) {
                    // The tint is applied to a mutated copy so it doesn't carry over to other uses
                    // of the same resource; only vector icons are tinted.
                    icon.setColorFilter(context.getResources().getColor(R.color.normal_weather_color), PorterDuff.Mode.SRC_IN);
                }
                holder.iconView.setImageDrawable(icon);

            } else {

                // The humidity text gets a percent sign and is made visible again, since a reused
                // holder may have had it hidden.
                holder.iconBottomText.setText(item.humidity + "%");
                holder.iconBottomText.setVisibility(View.VISIBLE);

                if(!TextUtils.isEmpty(item.humidity)){
                    int humidity = Integer.parseInt(item.humidity);
                    // Upper bounds are inclusive: 20 maps to ic_moisture20, 45 to ic_moisture60
                    // and 100 to ic_moisture100, while 0, negatives and values above 100 get
                    // ic_moisture0.
                    if(humidity > 0 && humidity <= 20){
                        holder.iconView.setImageResource(R.drawable.ic_moisture20);
                    } else if(humidity > 20 && humidity <= 40){
                        holder.iconView.setImageResource(R.drawable.ic_moisture40);
                    } else if(humidity > 40 && humidity <= 60){
                        holder.iconView.setImageResource(R.drawable.ic_moisture60);
                    } else if(humidity > 60 && humidity <= 80){
                        holder.iconView.setImageResource(R.drawable.ic_moisture80);
                    } else if(humidity > 80 && humidity <= 100){
                        holder.iconView.setImageResource(R.drawable.ic_moisture100);
                    } else {
                        holder.iconView.setImageResource(R.drawable.ic_moisture0);
                    }
                }
            }
            // The converted temperature is followed by the degree unit string from resources.
            holder.bottomText.setText(localizeText(item.temperature) + units);
        }
    }

    /**
     * Same one-time display width cache as in ForecastAdapter: the first nonzero reading is kept
     * for all later binds.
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

    /**
     * Passes the raw temperature string to SettingsUtils.convertTemperature with this context and
     * shows the result as returned.
     */
    private String localizeText(String text) {
        return SettingsUtils.convertTemperature(text, context);
    }

    /**
     * Sunrise and sunset positions are skipped, since those columns always show their own icons.
     * The first other item whose code is null or "0" turns icons off for the whole list, logs its
     * time and stops the scan; e.g. 24 hours with a single "0" code show humidity in every column.
     * An empty list keeps icons on.
     */
    private Boolean computeShowIcons() {
        Boolean show = true;
        // 遍历所有时间，检查是否所有的时间都有返回天气类型，若都有则显示天气类型，否则就显示湿度
        for (int i = 0; i < hourlyItems.size(); i++) {
            if(i == sunriseIndex || i == sunsetIndex){
                continue;
            }
            if (hourlyItems.get(i).code == null || ("0").equals(hourlyItems.get(i).code)) {
                show = false;
                Logger2.info("TwentyFourHourAdapter", DateUtils.formatTime(hourlyItems.get(i).date) + " code is null");
                break;
            }
        }

        Logger2.info("TwentyFourHourAdapter", "24小时是否显示天气类型图标：" + show);
        return show;
    }
}
