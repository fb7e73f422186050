/*
 * Routes content URIs on the weather authority to SQLite tables and views, using a WeatherDbHelper
 * built in onCreate. Each of query, insert, update and delete matches the URI against the static
 * UriMatcher and picks a table. It then works either on the caller's selection or on the numeric
 * id in the second path segment. After a write that changed at least one row, observers of the
 * incoming URI are notified. Writes to city_flags, and to weather_new with the current city's
 * city_id, also notify currentWeatherUri, which isCurrentCity decides by asking
 * CityWeatherManager.
 */
package com.bravimex.weather.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import com.bravimex.weather.CityWeatherManager;
import com.bravimex.weather.core.provider.Uris;
import com.bravimex.weather.core.model.QueryOptions;

/**
 * Content provider for the "com.bravimex.weather" authority. Each path maps to one SQLite table or
 * view, and a "/#" path narrows the call to one row. A URI that matches nothing makes query return
 * null, insert return null, and update or delete return 0, without touching the database.
 */
public class WeatherProvider extends ContentProvider {
    /**
     * Set once in onCreate; each CRUD method asks it for a readable or writable database on every
     * call.
     */
    private WeatherDbHelper dbHelper;

    /**
     * Shared by all instances and filled once by the static block. match returns NO_MATCH (-1) for
     * any unregistered URI, which falls to the do-nothing path of each method.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Codes run from 1001 upward, and each plain code pairs with the next one as its single-row
     * "/#" form. CITY_FLAGS and CURRENT_WEATHER have no row form.
     */
    private static final int CITY = 1001;
    private static final int CITY_QUERY_ID = 1002;
    /**
     * WEATHER and WEATHER_ID are handled only by query; insert, update and delete leave them
     * unmatched and return null or 0.
     */
    private static final int WEATHER = 1003;
    private static final int WEATHER_ID = 1004;
    private static final int FORECAST = 1005;
    private static final int FORECAST_ID = 1006;
    private static final int CITY_FLAGS = 1007;
    private static final int SUMMARY = 1008;
    private static final int SUMMARY_ID = 1009;
    private static final int HOURLY = 1010;
    private static final int HOURLY_ID = 1011;

    /**
     * Read-only through this provider: only query handles these codes, and the write methods
     * return null or 0 for them.
     */
    private static final int CITY_VIEW = 1012;
    private static final int CITY_VIEW_ID = 1013;

    private static final int WEATHER_NEW = 1014;
    private static final int WEATHER_NEW_ID = 1015;
    private static final int HOT_CITY = 1016;
    private static final int HOT_CITY_ID = 1017;
    private static final int HOT_CITY_UPDATE = 1018;
    private static final int HOT_CITY_UPDATE_ID = 1019;

    /**
     * Handled only by query, which reads the current_view view for it.
     */
    private static final int CURRENT_WEATHER = 1020;

    private static final int WIDGET = 1021;
    private static final int WIDGET_ID = 1022;

    static {
        // A "#" segment matches digits only, so widgets/12 matches WIDGET_ID while widgets/abc
        // matches nothing.
        uriMatcher.addURI("com.bravimex.weather", "city", CITY);
        uriMatcher.addURI("com.bravimex.weather", "city/#", CITY_QUERY_ID);
        uriMatcher.addURI("com.bravimex.weather", "weather", WEATHER);
        uriMatcher.addURI("com.bravimex.weather", "weather/#", WEATHER_ID);
        uriMatcher.addURI("com.bravimex.weather", "forecast", FORECAST);
        uriMatcher.addURI("com.bravimex.weather", "forecast/#", FORECAST_ID);
        uriMatcher.addURI("com.bravimex.weather", "city_flags", CITY_FLAGS);

        uriMatcher.addURI("com.bravimex.weather", "summary", SUMMARY);
        uriMatcher.addURI("com.bravimex.weather", "summary/#", SUMMARY_ID);
        uriMatcher.addURI("com.bravimex.weather", "hourly", HOURLY);
        uriMatcher.addURI("com.bravimex.weather", "hourly/#", HOURLY_ID);

        uriMatcher.addURI("com.bravimex.weather", "city_view", CITY_VIEW);
        uriMatcher.addURI("com.bravimex.weather", "city_view/#", CITY_VIEW_ID);

        uriMatcher.addURI("com.bravimex.weather", "weather_new", WEATHER_NEW);
        uriMatcher.addURI("com.bravimex.weather", "weather_new/#", WEATHER_NEW_ID);

        uriMatcher.addURI("com.bravimex.weather", "hot_city", HOT_CITY);
        uriMatcher.addURI("com.bravimex.weather", "hot_city/#", HOT_CITY_ID);
        uriMatcher.addURI("com.bravimex.weather", "hot_city_update", HOT_CITY_UPDATE);
        uriMatcher.addURI("com.bravimex.weather", "hot_city_update/#", HOT_CITY_UPDATE_ID);

        uriMatcher.addURI("com.bravimex.weather", "current_weather", CURRENT_WEATHER);

        uriMatcher.addURI("com.bravimex.weather", "widgets", WIDGET);
        uriMatcher.addURI("com.bravimex.weather", "widgets/#", WIDGET_ID);

    }

    /**
     * Matches the CURRENT_WEATHER path, so it names what writes to city_flags or to the current
     * city's weather_new rows signal as changed.
     */
    public static final Uri currentWeatherUri = Uri.parse("content://com.bravimex.weather/current_weather");

    public WeatherProvider() {
    }

    @Override
    public boolean onCreate() {
        // Only the helper is built here; the CRUD methods ask it for a database each time they
        // run.
        dbHelper = new WeatherDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // Fetched before matching, so even an unmatched URI asks the helper for a readable
        // database.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case CITY:
                builder.setTables("city");
                break;
            // The row id is appended as the WHERE condition. The caller's selection is then
            // combined with it by the builder.
            case CITY_QUERY_ID:
                builder.setTables("city");
                builder.appendWhere("_id=" + ContentUris.parseId(uri));
                break;
            case WEATHER:
                builder.setTables("weather");
                break;
            case WEATHER_ID:
                builder.setTables("weather");
                builder.appendWhere("_id=" + ContentUris.parseId(uri));
                break;
            case FORECAST:
                builder.setTables("forecast");
                break;
            case FORECAST_ID:
                builder.setTables("forecast");
                builder.appendWhere("_id=" + ContentUris.parseId(uri));
                break;
            case CITY_FLAGS:
                builder.setTables("city_flags");
                break;
            case SUMMARY:
                builder.setTables("summary");
                break;
            case SUMMARY_ID:
                builder.setTables("summary");
                builder.appendWhere("_id=" + ContentUris.parseId(uri));
                break;
            case HOURLY:
                builder.setTables("hourly");
                break;
            case HOURLY_ID:
                builder.setTables("hourly");
                builder.appendWhere("_id=" + ContentUris.parseId(uri));
                break;
            case CITY_VIEW:
                builder.setTables("city_view");
                break;
            case CITY_VIEW_ID:
                builder.setTables("city_view");
                builder.appendWhere("_id=" + ContentUris.parseId(uri));
                break;
            case WEATHER_NEW:
                builder.setTables("weather_new");
                break;
            case WEATHER_NEW_ID:
                builder.setTables("weather_new");
                builder.appendWhere("_id=" + ContentUris.parseId(uri));
                break;
            case HOT_CITY:
                builder.setTables("hot_city");
                break;
            case HOT_CITY_ID:
                builder.setTables("hot_city");
                builder.appendWhere("_id=" + ContentUris.parseId(uri));
                break;
            case HOT_CITY_UPDATE:
                builder.setTables("hot_city_update");
                break;
            case HOT_CITY_UPDATE_ID:
                builder.setTables("hot_city_update");
                builder.appendWhere("_id=" + ContentUris.parseId(uri));
                break;
            case CURRENT_WEATHER:
                // Path and source differ here: current_weather reads the current_view view.
                builder.setTables("current_view");
                break;
            case WIDGET:
                builder.setTables("weather_widget");
                break;
            case WIDGET_ID:
                // Segment 0 is "widgets" and segment 1 the id, already limited to digits by the
                // matcher, so the text is appended as is.
                String id = uri.getPathSegments().get(1);
                builder.setTables("weather_widget");
                builder.appendWhere("_id=" + id);
                break;
            default:
                break;
        }

        // An empty table name means no case matched, so the query is skipped and null returned.
        if (!TextUtils.isEmpty(builder.getTables())) {
            // Strict mode makes the builder reject selections that would break out of the appended
            // _id condition, keeping a row URI to its row.
            builder.setStrict(true);
            cursor = builder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are declared; every URI reports null.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri resultUri = null;
        // Set only by writes that can change the current weather: always for city_flags, and for
        // weather_new only when the row belongs to the current city.
        boolean notifyCurrent = false;
        switch (uriMatcher.match(uri)) {
            case CITY:
                long id = db.insert("city", null, values);
                // SQLiteDatabase.insert returns -1 on failure, so only a positive id counts as
                // success here.
                if (id > 0) {
                    resultUri = ContentUris.withAppendedId(uri, id);
                }
                break;
            case WEATHER_NEW:
                long id2 = db.insert("weather_new", null, values);
                if (id2 > 0) {
                    resultUri = ContentUris.withAppendedId(uri, id2);
                    // Checked only after a successful insert, so a failed insert never notifies
                    // current weather.
                    notifyCurrent = isCurrentCity(values);
                }
                break;
            case FORECAST:
                long id3 = db.insert("forecast", null, values);
                if (id3 > 0) {
                    resultUri = ContentUris.withAppendedId(uri, id3);
                }
                break;
            case CITY_FLAGS:
                // All flag rows are read only to count them; the cursor is closed once the count
                // check is done.
                Cursor cursor = db.query("city_flags", null, null, null, null, null, null);
                if (cursor != null) {
                    // only a single flags row is ever stored
                    if (cursor.getCount() == 0) {
                        long id4 = db.insert("city_flags", null, values);
                        if (id4 > 0) {
                            resultUri = ContentUris.withAppendedId(uri, id4);
                        }
                    }
                    cursor.close();
                }
                // Set even when no row was inserted. It takes effect below only if resultUri is
                // non-null, which requires an empty table and a successful insert.
                notifyCurrent = true;
                break;
            case SUMMARY:
                long id5 = db.insert("summary", null, values);
                if (id5 > 0) {
                    resultUri = ContentUris.withAppendedId(uri, id5);
                }
                break;
            case HOURLY:
                long id6 = db.insert("hourly", null, values);
                if (id6 > 0) {
                    resultUri = ContentUris.withAppendedId(uri, id6);
                }
                break;
            case HOT_CITY:
                long id7 = db.insert("hot_city", null, values);
                if (id7 > 0) {
                    resultUri = ContentUris.withAppendedId(uri, id7);
                }
                break;
            case HOT_CITY_UPDATE:
                long id8 = db.insert("hot_city_update", null, values);
                if (id8 > 0) {
                    resultUri = ContentUris.withAppendedId(uri, id8);
                }
                break;
            case WIDGET:
                // postalCode is the null-column hack: with empty values, a row is inserted with
                // postalCode set to NULL instead of the insert failing.
                long id9 = db.insert("weather_widget", "postalCode", values);
                // Only -1, the failure value, is rejected here, unlike the positive-id check in
                // the other cases.
                if (id9 != -1) {
                    // The returned URI is built from the widget content URI rather than the
                    // incoming one. A caller inserting on "widgets" gets an id appended to
                    // Uris.WidgetUri.CONTENT_URI.
                    resultUri = ContentUris.withAppendedId(Uris.WidgetUri.CONTENT_URI, id9);
                }
                break;
        }

        if (resultUri != null) {
            // Observers of the URI passed in are notified, not those of the returned row URI.
            getContext().getContentResolver().notifyChange(uri, null);
            if (notifyCurrent) {
                getContext().getContentResolver().notifyChange(currentWeatherUri, null);
            }
        }
        return resultUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int result = 0;
        switch (uriMatcher.match(uri)) {
            case CITY:
                result = db.delete("city", selection, selectionArgs);
                break;
            case HOT_CITY:
                result = db.delete("hot_city", selection, selectionArgs);
                break;
            case WEATHER_NEW:
                result = db.delete("weather_new", selection, selectionArgs);
                break;
            case HOT_CITY_UPDATE:
                result = db.delete("hot_city_update", selection, selectionArgs);
                break;
            case FORECAST:
                result = db.delete("forecast", selection, selectionArgs);
                break;
            case SUMMARY:
                result = db.delete("summary", selection, selectionArgs);
                break;
            case HOURLY:
                result = db.delete("hourly", selection, selectionArgs);
                break;
            case WIDGET:
                result = db.delete("weather_widget", selection, selectionArgs);
                break;
            case CITY_QUERY_ID:
                // The id is bound as an argument, so city/5 deletes with _id=? and the argument
                // "5".
                result = db.delete("city", "_id=?",
                        new String[]{uri.getPathSegments().get(1)});
                break;
            case WEATHER_NEW_ID:
                result = db.delete("weather_new", "_id=?",
                        new String[]{uri.getPathSegments().get(1)});
                break;
            case HOT_CITY_ID:
                result = db.delete("hot_city", "_id=?",
                        new String[]{uri.getPathSegments().get(1)});
                break;
            case HOT_CITY_UPDATE_ID:
                result = db.delete("hot_city_update", "_id=?",
                        new String[]{uri.getPathSegments().get(1)});
                break;
            case FORECAST_ID:
                result = db.delete("forecast", "_id=?",
                        new String[]{uri.getPathSegments().get(1)});
                break;
            case SUMMARY_ID:
                result = db.delete("summary", "_id=?",
                        new String[]{uri.getPathSegments().get(1)});
                break;
            case HOURLY_ID:
                result = db.delete("hourly", "_id=?",
                        new String[]{uri.getPathSegments().get(1)});
                break;
            case WIDGET_ID:
                // This case parses the id to a long and inlines it; digits beyond the long range
                // make parseLong throw NumberFormatException.
                result = db.delete("weather_widget", "_id=" + Long.parseLong(uri.getPathSegments().get(1)), null);
                break;
        }

        if (result > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        boolean notifyCurrent = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int result = 0;
        switch (uriMatcher.match(uri)) {
            case CITY:
                result = db.update("city", values, selection, selectionArgs);
                break;
            case CITY_FLAGS:
                // Selection and arguments are ignored, so the values apply to every city_flags
                // row.
                result = db.update("city_flags", values, null, null);
                notifyCurrent = true;
                break;
            case WEATHER_NEW:
                result = db.update("weather_new", values, selection, selectionArgs);
                // Decided from the new values alone: true when they carry the current city's
                // city_id, whichever rows the selection matched.
                notifyCurrent = isCurrentCity(values);
                break;
            case FORECAST:
                result = db.update("forecast", values, selection, selectionArgs);
                break;
            case SUMMARY:
                result = db.update("summary", values, selection, selectionArgs);
                break;
            case HOURLY:
                result = db.update("hourly", values, selection, selectionArgs);
                break;
            case HOT_CITY:
                result = db.update("hot_city", values, selection, selectionArgs);
                break;
            case HOT_CITY_UPDATE:
                result = db.update("hot_city_update", values, selection, selectionArgs);
                break;
            case WIDGET:
                result = db.update("weather_widget", values, selection, selectionArgs);
                break;
            case CITY_QUERY_ID:
                result = db.update("city", values, "_id=?",
                        new String[]{uri.getPathSegments().get(1)});
                break;
            case WEATHER_NEW_ID:
                // Unlike the WEATHER_NEW case, this row form never sets notifyCurrent.
                result = db.update("weather_new", values, "_id=?",
                        new String[]{uri.getPathSegments().get(1)});
                break;
            case HOT_CITY_ID:
                result = db.update("hot_city", values, "_id=?",
                        new String[]{uri.getPathSegments().get(1)});
                break;
            case HOT_CITY_UPDATE_ID:
                result = db.update("hot_city_update", values, "_id=?",
                        new String[]{uri.getPathSegments().get(1)});
                break;
            case FORECAST_ID:
                result = db.update("forecast", values, "_id=?",
                        new String[]{uri.getPathSegments().get(1)});
                break;
            case SUMMARY_ID:
                result = db.update("summary", values, "_id=?",
                        new String[]{uri.getPathSegments().get(1)});
                break;
            case HOURLY_ID:
                result = db.update("hourly", values, "_id=?",
                        new String[]{uri.getPathSegments().get(1)});
                break;
            case WIDGET_ID:
                // As in delete, the id is parsed and inlined, and an out-of-range id throws
                // NumberFormatException.
                result = db.update("weather_widget", values, "_id=" + Long.parseLong(uri.getPathSegments().get(1)), null);
                break;
            default:
                break;
        }

        if (result > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            if (notifyCurrent) {
                getContext().getContentResolver().notifyChange(currentWeatherUri, null);
            }
        }

        return result;
    }

    /**
     * True only when values contain city_id and it equals the city id of the current city from
     * CityWeatherManager. Missing city_id or no current city gives false.
     */
    private boolean isCurrentCity(ContentValues values) {
        boolean isCurrent = false;
        // getAsString turns a numeric city_id into text, so Integer 101 becomes "101" before the
        // comparison.
        String cityId = values.getAsString("city_id");
        if (cityId != null) {
            // Read on every call, so the result follows whichever city CityWeatherManager holds at
            // the time of the write.
            QueryOptions cityInfo = CityWeatherManager.getInstance().getCurrentCity();
            if (cityInfo != null) {
                if (cityId.equals(cityInfo.getCityId())) {
                    isCurrent = true;
                }
            }
        }
        return isCurrent;
    }
}
