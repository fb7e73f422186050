/*
 * Debug screen that loads weather for the located city, or else the current city, and lets the
 * user edit five forecast days and the wind level before storing the result back through
 * CityWeatherManager. onCreate builds one TipViewHolder per day row, and onResume fills the rows
 * through populateViews, which also rebuilds entriesByHolder, the map from each row to the
 * TipEntry holding its chosen weather type code. Tapping a row's icon opens a popup whose
 * positions are mapped to type codes, and picking an item changes that entry's code and the icon.
 * The confirm button runs saveEdits, which checks the rows, copies them and the wind into
 * currentData and stores it, while the other two buttons start SmartNotifyTask with an action
 * string.
 */
package com.bravimex.weather.debug;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.VectorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.weather.CityWeatherManager;
import com.bravimex.weather.R;
import com.bravimex.weather.core.model.QueryOptions;
import com.bravimex.weather.core.model.WeatherInfo;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.tips.NotificationHelper;
import com.bravimex.weather.tips.SmartNotifyTask;
import com.bravimex.weather.ui.WeatherResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as the click listener for the confirm, sudden and weekend buttons, which onClick tells
 * apart by identity.
 */
public class TipsDebugActivity extends Activity implements View.OnClickListener {
    private static final String TAG = TipsDebugActivity.class.getName();
    private Context context;
    /**
     * Set only by populateViews; while it is null saveEdits returns at once and the rows show the
     * placeholder icon.
     */
    private WeatherInfo currentData = null;
    private TextView cityText;
    private EditText windInput;
    private Button confirmButton;
    private Button suddenButton;
    private Button weekendButton;
    private List<View> itemViews;
    private List<TipViewHolder> holders;
    /**
     * Keys are compared by identity, because TipViewHolder does not override equals or hashCode.
     * The icon handler, the popup handler and saveEdits all read the entry for a row from here.
     */
    private Map<TipViewHolder, TipEntry> entriesByHolder;
    /**
     * Filled each time a popup opens with type code to menu item for that popup only, so it is
     * valid just until the next popup is shown.
     */
    private Map<Integer, MenuItem> menuItemsByType;
    private NotificationHelper tipsHelper;
    private CityWeatherManager weatherManager;
    /**
     * Lower and upper clamps used by the range watchers; only the low field is clamped to minTemp
     * and only the high field to maxTemp.
     */
    private int minTemp = -40;
    private int maxTemp = 40;
    /**
     * Wind speed table read from resources, indexed by the wind level typed into windInput.
     */
    private int[] windSpeeds;
    /**
     * Highest level the wind field accepts; the wind watcher removes the typed character when the
     * level goes above it.
     */
    private int maxWindIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_debug_tip);
        // The application context is used for toasts, resources, the notification helper and the
        // tasks, so none of them hold the activity.
        context = this.getApplicationContext();
        weatherManager = CityWeatherManager.getInstance();
        itemViews = new ArrayList<>();
        holders = new ArrayList<>();
        entriesByHolder = new HashMap<>();
        menuItemsByType = new HashMap<>();
        tipsHelper = new NotificationHelper(context);

        cityText = (TextView) findViewById(R.id.city);
        windInput = (EditText) findViewById(R.id.wind);
        confirmButton = (Button) findViewById(R.id.confirm);
        suddenButton = (Button) findViewById(R.id.sudden);
        weekendButton = (Button) findViewById(R.id.weekend);
        // The watcher reads maxWindIndex only when the text changes, which first happens in
        // onResume, after the table is loaded at the end of onCreate.
        addWindLimitWatcher(windInput);

        // Exactly five rows exist; saveEdits and populateViews ask currentData for forecasts 0
        // through 4 to match them.
        itemViews.add(findViewById(R.id.item1));
        itemViews.add(findViewById(R.id.item2));
        itemViews.add(findViewById(R.id.item3));
        itemViews.add(findViewById(R.id.item4));
        itemViews.add(findViewById(R.id.item5));
        for (int i = 0; i < itemViews.size(); i++) {
            View item = itemViews.get(i);

            TipViewHolder holder = new TipViewHolder();
            holder.dayView = (TextView) item.findViewById(R.id.day);
            holder.highUnitView = (TextView) item.findViewById(R.id.unit_high);
            holder.lowUnitView = (TextView) item.findViewById(R.id.unit_low);
            holder.highInput = (EditText) item.findViewById(R.id.high);
            holder.lowInput = (EditText) item.findViewById(R.id.low);
            holder.iconView = (ImageView) item.findViewById(R.id.weather);
            // The handler finds the row by comparing each holder's icon view to the clicked view.
            // When entriesByHolder is empty because no weather data was loaded, key stays null and
            // showWeatherMenu does nothing.
            holder.iconView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Logger2.debug(TAG, "nthpower[onClick]view:" + view);
                    TipViewHolder key = null;
                    TipEntry value = null;
                    Set<TipViewHolder> keys = entriesByHolder.keySet();
                    Iterator<TipViewHolder> it = keys.iterator();
                    while (it.hasNext()) {
                        key = it.next();
                        if (key.iconView == view) {
                            value = entriesByHolder.get(key);
                            break;
                        }
                    }
                    showWeatherMenu(value, key);
                }

            });
            addRangeWatchers(holder.highInput, holder.lowInput);
            holders.add(holder);
        }

        confirmButton.setOnClickListener(this);
        suddenButton.setOnClickListener(this);
        weekendButton.setOnClickListener(this);

        windSpeeds = getResources().getIntArray(R.array.wind_speed);
        maxWindIndex = windSpeeds.length - 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        populateViews();
    }

    @Override
    public void onClick(View view) {
        if (view == confirmButton) {
            saveEdits();
        } else if (view == suddenButton) {
            // executeOnExecutor with the thread pool lets this task run alongside others instead
            // of queuing on the serial default executor; the two buttons differ only in the action
            // string.
            new SmartNotifyTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    "com.bravimex.weather.tips.ACTION_SMART_ALERT");
        } else if (view == weekendButton) {
            new SmartNotifyTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    "com.bravimex.weather.tips.ACTION_SMART_FORECAST");
        }
    }

    /**
     * Rows are handled in order. A field holding just "-" counts as blank, and a blank field keeps
     * the forecast's existing value. For example, day 3 with high "5" and low "12" shows "Day3:
     * ..." and returns before updateWeatherInfo or the wind step runs.
     */
    private void saveEdits() {
        if (currentData == null) {
            return;
        }
        for (int i = 0; i < holders.size(); i++) {
            TipViewHolder holder = holders.get(i);
            WeatherInfo.Forecast forecast = currentData.getForecast(i);
            String highString = holder.highInput.getText().toString();
            String lowString = holder.lowInput.getText().toString();
            if ("-".equals(highString)) {
                highString = "";
            }
            if ("-".equals(lowString)) {
                lowString = "";
            }
            if (!TextUtils.isEmpty(highString) && !TextUtils.isEmpty(lowString)
                    && Integer.valueOf(highString) < Integer.valueOf(lowString)) {
                Toast.makeText(context,
                        "Day" + String.valueOf(i + 1)
                                + ": The maximum value must be greater than or equal to the minimum value, please check",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (!TextUtils.isEmpty(highString)) {
                forecast.high = highString;
            }
            if (!TextUtils.isEmpty(lowString)) {
                forecast.low = lowString;
            }
            // The type code comes from the row's entry, which the popup may have changed, not from
            // the icon on screen; it is stored as a string.
            forecast.accCode = String.valueOf(entriesByHolder.get(holder).typeCode);
            currentData.getForecasts().set(i, forecast);

            // the first day also drives the current condition
            if (i == 0) {
                // Copying day one's code keeps the current condition consistent with the first
                // forecast.
                currentData.getCondition().accCode = forecast.accCode;
            }
        }

        String windString = windInput.getText().toString();
        if (!TextUtils.isEmpty(windString)) {
            // The level indexes the wind table, then one is subtracted, the result is multiplied
            // by 3600 and divided by 10000 with integer division. For a table value of 101 this
            // gives 100 * 3600 / 10000 = 36.
            int windSpeed = (windSpeeds[Integer.valueOf(windString)] - 1) * 60 * 60 / 10000;
            currentData.getAtmosphere().setWindSpeed(String.valueOf(windSpeed));
        }

        // Only reached when every row passed the high and low check.
        weatherManager.updateWeatherInfo(currentData);
        Toast.makeText(context, "Edit data successfully!", Toast.LENGTH_SHORT).show();
    }

    private void populateViews() {
        // A located city takes precedence; the current city is the fallback. If neither exists,
        // currentData keeps whatever it held before.
        QueryOptions queryInfo = weatherManager.getLocatedCity();
        if (queryInfo == null) {
            queryInfo = weatherManager.getCurrentCity();
        }
        if (queryInfo != null) {
            currentData = weatherManager.getWeatherInfo(queryInfo.getCityId());
        }

        if (currentData != null) {
            // Falls back to the WeatherInfo city name when the location has none, and leaves the
            // label untouched when both are empty.
            String cityName = currentData.getLocation().cityName;
            if (TextUtils.isEmpty(cityName)) {
                cityName = currentData.getCityName();
            }
            if (!TextUtils.isEmpty(cityName)) {
                cityText.setText(cityName);
            }

            String windSpeedString = currentData.getAtmosphere().windSpeed;
            if (!TextUtils.isEmpty(windSpeedString)) {
                // The stored wind speed is parsed as a float and turned into a level, so the field
                // shows the same kind of number saveEdits expects. Setting the text also runs the
                // wind watcher.
                int windLevel = WeatherResources.getInstance()
                        .getWindLevel(Float.valueOf(windSpeedString));
                windInput.setText(String.valueOf(windLevel));
            }
        }

        if (currentData != null) {
            // Cleared before refilling so entries from an earlier load are not kept.
            entriesByHolder.clear();
            for (int i = 0; i < holders.size(); i++) {
                WeatherInfo.Forecast forecast = currentData.getForecast(i);

                TipEntry entry = new TipEntry();
                entry.index = i + 1;
                entry.high = forecast.high;
                entry.low = forecast.low;
                // The forecast code is parsed to an int because the popup compares it against the
                // integer keys of menuItemsByType.
                entry.typeCode = Integer.valueOf(forecast.accCode);
                entry.iconRes = WeatherResources.getInstance()
                        .getAccuWeatherIcon(entry.typeCode);

                TipViewHolder holder = holders.get(i);
                entriesByHolder.put(holder, entry);
                holder.dayView.setText(String.valueOf(entry.index));
                holder.highInput.setText(entry.high);
                holder.lowInput.setText(entry.low);
                VectorDrawable vector = (VectorDrawable) context.getResources().getDrawable(
                        entry.iconRes, null);
                // SRC_IN with opaque white keeps the icon's shape and paints it white.
                vector.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
                holder.iconView.setImageDrawable(vector);
            }
        } else {
            // Without data only the icons change, to the placeholder; text fields keep their
            // previous contents.
            for (int i = 0; i < holders.size(); i++) {
                TipViewHolder holder = holders.get(i);
                VectorDrawable vector = (VectorDrawable) context.getResources().getDrawable(
                        R.drawable.weather_null, null);
                vector.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
                holder.iconView.setImageDrawable(vector);

            }
        }
    }

    /**
     * Does nothing for a null holder. A null entry still shows the menu, just with no item
     * checked.
     */
    private void showWeatherMenu(TipEntry entry, TipViewHolder holder) {
        if (holder != null) {
            final View anchor = holder.iconView;
            PopupMenu popup = new PopupMenu(context, anchor);
            popup.getMenuInflater().inflate(R.menu.tips_test_menu, popup.getMenu());
            if (null != menuItemsByType) {
                menuItemsByType.clear();
            } else {
                menuItemsByType = new HashMap<>();
            }
            // map menu positions to weather type codes
            for (int i = 0; i < popup.getMenu().size(); i++) {
                final MenuItem item = popup.getMenu().getItem(i);
                switch (i) {
                    case 0:
                        menuItemsByType.put(1, item);
                        break;
                    case 1:
                        menuItemsByType.put(2, item);
                        break;
                    case 2:
                        menuItemsByType.put(3, item);
                        break;
                    case 3:
                        menuItemsByType.put(5, item);
                        break;
                    case 4:
                        menuItemsByType.put(4, item);
                        break;
                    case 5:
                        menuItemsByType.put(6, item);
                        break;
                    case 6:
                        menuItemsByType.put(7, item);
                        break;
                    case 7:
                        menuItemsByType.put(8, item);
                        break;
                    case 8:
                        menuItemsByType.put(11, item);
                        break;
                    case 9:
                        menuItemsByType.put(12, item);
                        break;
                    case 10:
                        menuItemsByType.put(13, item);
                        break;
                    case 11:
                        menuItemsByType.put(14, item);
                        break;
                    case 12:
                        menuItemsByType.put(39, item);
                        break;
                    case 13:
                        menuItemsByType.put(40, item);
                        break;
                    case 14:
                        menuItemsByType.put(15, item);
                        break;
                    case 15:
                        menuItemsByType.put(16, item);
                        break;
                    case 16:
                        menuItemsByType.put(17, item);
                        break;
                    case 17:
                        menuItemsByType.put(41, item);
                        break;
                    case 18:
                        menuItemsByType.put(42, item);
                        break;
                    case 19:
                        menuItemsByType.put(18, item);
                        break;
                    case 20:
                        menuItemsByType.put(26, item);
                        break;
                    case 21:
                        menuItemsByType.put(19, item);
                        break;
                    case 22:
                        menuItemsByType.put(20, item);
                        break;
                    case 23:
                        menuItemsByType.put(21, item);
                        break;
                    case 24:
                        menuItemsByType.put(43, item);
                        break;
                    case 25:
                        menuItemsByType.put(22, item);
                        break;
                    case 26:
                        menuItemsByType.put(23, item);
                        break;
                    case 27:
                        menuItemsByType.put(24, item);
                        break;
                    case 28:
                        menuItemsByType.put(44, item);
                        break;
                    case 29:
                        menuItemsByType.put(25, item);
                        break;
                    case 30:
                        menuItemsByType.put(29, item);
                        break;
                    case 31:
                        menuItemsByType.put(32, item);
                        break;
                    case 32:
                        menuItemsByType.put(33, item);
                        break;
                    case 33:
                        menuItemsByType.put(34, item);
                        break;
                    case 34:
                        menuItemsByType.put(37, item);
                        break;
                    case 35:
                        menuItemsByType.put(35, item);
                        break;
                    case 36:
                        menuItemsByType.put(36, item);
                        break;
                    case 37:
                        menuItemsByType.put(38, item);
                        break;
                    default:
                        break;
                }
            }

            // Pre-checks the item for the row's current code; codes without a mapped position
            // leave nothing checked.
            if (entry != null && menuItemsByType != null) {
                MenuItem item = menuItemsByType.get(entry.typeCode);
                if (item != null) {
                    popup.getMenu().findItem(item.getItemId()).setChecked(true);
                }
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem clickedItem) {
                    // anchor is the icon view of the row that opened this popup, so the picked
                    // icon replaces that row's image.
                    ImageView iw = (ImageView) anchor;
                    VectorDrawable vector = (VectorDrawable) clickedItem.getIcon();
                    vector.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);
                    iw.setImageDrawable(vector);
                    // The entry is looked up when the item is clicked, so it is the one
                    // populateViews most recently put for this row.
                    TipEntry entry = entriesByHolder.get(holder);
                    // Reverse lookup by identity from the clicked item to its type code in the map
                    // built for this popup.
                    for (Integer typeCode : menuItemsByType.keySet()) {
                        if (menuItemsByType.get(typeCode) == clickedItem) {
                            entry.typeCode = typeCode;
                            break;
                        }
                    }
                    return false;
                }
            });
            popup.show();
        }
    }

    /**
     * onTextChanged keeps the new text, and afterTextChanged checks it against maxWindIndex.
     */
    private void addWindLimitWatcher(final EditText target) {
        target.addTextChangedListener(new TextWatcher() {
            private CharSequence originalS;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                originalS = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null || TextUtils.isEmpty(s.toString())) {
                    return;
                }
                selectionStart = target.getSelectionStart();
                selectionEnd = target.getSelectionEnd();
                // drop the last typed character when the level exceeds the wind speed table
                if (Integer.valueOf(originalS.toString()) > maxWindIndex) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    target.setText(s);
                    target.setSelection(tempSelection);
                }
            }
        });
    }

    /**
     * An empty, null or lone minus field counts as zero, so the range check compares against 0
     * while the other field is blank.
     */
    private int parseIntOrZero(String target) {
        return target != null && !target.isEmpty() && !target.equals("-")
                ? Integer.valueOf(target) : 0;
    }

    /**
     * Both watchers check on every keystroke, skip an empty field or a lone "-", and treat a blank
     * other field as zero via parseIntOrZero. Breaking the high and low order only shows a toast,
     * while going past the clamp rewrites the field.
     */
    private void addRangeWatchers(final EditText highInput, final EditText lowInput) {
        highInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String highString = s.toString();
                if (!TextUtils.isEmpty(highString) && !highString.equals("-")) {
                    int highInt = Integer.valueOf(s.toString());
                    String lowString = lowInput.getText().toString();
                    // Typing a negative high while the low field is blank triggers this toast,
                    // since blank low counts as 0.
                    if (highInt < parseIntOrZero(lowString)) {
                        Toast.makeText(context,
                                "The maximum value must be greater than or equal to the minimum value",
                                Toast.LENGTH_SHORT).show();
                    } else if (highInt > maxTemp) {
                        highInput.setText(String.valueOf(maxTemp));
                        Toast.makeText(context, "Input range:[" + minTemp + ", " + maxTemp + "]",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lowInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String lowString = s.toString();
                if (!TextUtils.isEmpty(lowString) && !lowString.equals("-")) {
                    int lowInt = Integer.valueOf(s.toString());
                    String highString = highInput.getText().toString();
                    // Typing a positive low while the high field is blank triggers this toast,
                    // since blank high counts as 0; for example, "5" against a blank high.
                    if (lowInt > parseIntOrZero(highString)) {
                        Toast.makeText(context,
                                "The minimum value must be less than or equal to the maximum value",
                                Toast.LENGTH_SHORT).show();
                    } else if (lowInt < minTemp) {
                        lowInput.setText(String.valueOf(minTemp));
                        Toast.makeText(context, "Input range:[" + minTemp + ", " + maxTemp + "]",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Per-row state made by populateViews. typeCode is the only field changed later, by the popup,
     * and saveEdits reads it. high and low hold the values loaded from the forecast, while
     * saveEdits reads the input fields instead.
     */
    private static class TipEntry {
        int index;
        String high;
        String low;
        int typeCode;
        int iconRes;
    }

    /**
     * Views found in one row layout; each holder is also the identity key into entriesByHolder.
     */
    private static class TipViewHolder {
        TextView dayView;
        TextView highUnitView;
        TextView lowUnitView;
        EditText highInput;
        EditText lowInput;
        ImageView iconView;
    }
}
