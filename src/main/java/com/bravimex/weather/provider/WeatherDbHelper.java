/*
 * Defines the forecasts.db schema at version 2001. onCreate builds nine tables, cleanup triggers
 * on city, and three views that join each city with its flags, current weather and daily forecast.
 * The per-city data tables point to city through city_id, while city_flags refers to a city by its
 * _id. onUpgrade either rebuilds everything (below 2000) or adds columns in place (2000).
 * onDowngrade also rebuilds. Both the in-place upgrade and the downgrade clear stored app state
 * through the held Context. rebuildAllTables drops every view and table and then calls onCreate,
 * so each path ends with the schema that onCreate defines.
 */
package com.bravimex.weather.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravimex.weather.background.CommonUtils;
import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.location.LocationInfo;

/**
 * DB创建
 * Creates and upgrades the forecasts database: tables, cleanup triggers and views.
 */

public class WeatherDbHelper extends SQLiteOpenHelper {
    /**
     * Tag passed to Logger2 when the generated SQL is logged.
     */
    private static final String LOGTAG = WeatherDbHelper.class.getName();

    //-- Database declaration
    private static final String DATABASE            = "forecasts.db"; //Database filename
    /**
     * onUpgrade rebuilds any version below 2000 and migrates 2000 in place. A database already at
     * 2001 hits neither branch, so raising this value needs a matching new branch there.
     */
    private static final int    VERSION             = 2001;

    private String              strSaveCity         = null;
    private String              strSaveLong         = null;
    private String              strSaveLat          = null;
    private boolean             isOnUpgrading       = false;
    /**
     * Kept for the LocationInfo and CommonUtils calls made in onUpgrade and onDowngrade.
     */
    private Context context;

    public WeatherDbHelper(Context context) {
        super(context, DATABASE, null, VERSION);
        this.context = context;
    }
    //-- DB creation

    private void createCityTable(SQLiteDatabase db) {
        // city_id carries no unique constraint, so several city rows may share one; the cleanup
        // triggers take this into account. The _id value is what city_flags, city_view and
        // current_view use to pick out a city.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "city" + " (" +
                "_id" +" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "city_id" + " INTEGER," +
                "sort_id" + " INTEGER," +
                "name" + " TEXT," +
                "weather_id" + " INTEGER," +
                "forecast0" + " INTEGER," +
                "forecast1" + " INTEGER," +
                "forecast2" + " INTEGER," +
                "forecast3" + " INTEGER," +
                "forecast4" + " INTEGER," +
                "forecast5" + " INTEGER," +
                "forecast6" + " INTEGER," +
                "forecast7" + " INTEGER," +
                "forecast8" + " INTEGER," +
                "forecast9" + " INTEGER," +
                "timeZone" + " TEXT" +
                ");");
    }

    private void createCityFlagsTable(SQLiteDatabase db) {
        // Has no key and no constraint on row count. Each column holds city._id values, and the
        // two views test them by membership, so a city counts as current or located if any row
        // names it.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "city_flags" + " (" +
                "current_city" + " INTEGER," +
                "located_city" + " INTEGER" +
                ");");
    }

    private void createWeatherTable(SQLiteDatabase db) {
        // Links to city by city_id. Fresh installs get these columns here, while version-2000
        // databases get the 13 columns from realfeel_value to headline_text through
        // addRealfeelColumnsToWeather. Any further column must be added in both places and in
        // createWeatherView.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "weather_new" + " (" +
                "_id" + " INTEGER PRIMARY KEY," +
                "city_id" + " INTEGER," +
                "update_millis" + " TEXT," +
                "forecast_date" + " TEXT," +
                "condition" + " TEXT," +
                "temperature" + " INTEGER," +
                "humidity" + " TEXT," +
                "wind_speed" + " TEXT," +
                "wind_direction" + " INTEGER," +
                "pressure" + " TEXT," +
                "sunrise" + " TEXT," +
                "sunset" + " TEXT," +
                "visibility" + " TEXT," +
                "pcpn" + " TEXT," +
                "fl" + " TEXT," +
                "acc_code" + " TEXT," +
                "phrase" + " TEXT," +
                "logo" + " TEXT," +
                "logo_text" + " TEXT," +
                "logo_image" + " TEXT," +
                "alert_text" + " TEXT," +
                "condition_link" + " TEXT," +
                "hourly_link" + " TEXT," +
                "suggestion_link" + " TEXT," +
                "realfeel_value" + " TEXT," +
                "uvindex" + " TEXT," +
                "uvindex_text" + " TEXT," +
                "pressurelocalized_text" + " TEXT," +
                "pressure_code" + " TEXT," +
                "dewpoint_value" + " TEXT," +
                "windgust_value" + " TEXT," +
                "windgust_unit" + " TEXT," +
                "cloud_cover" + " TEXT," +
                "ceiling_value" + " TEXT," +
                "ceiling_unit" + " TEXT," +
                "past24_value" + " TEXT," +
                "headline_text" + " TEXT" +
                ");");
    }

    /**
     * One row per city and day, ordered by date in current_view. The columns from sun_rise to
     * n_longphrase are the ones addForecastColumns adds to version-2000 databases, so the two
     * lists must stay in step.
     */
    private void createForecastTable(SQLiteDatabase db)  {
        // create forecast daily table
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "forecast" + " (" +
                "_id" + " INTEGER PRIMARY KEY," +
                "low" + " INTEGER," +
                "high" + " INTEGER," +
                "condition" + " TEXT," +
                "dayofweek" + " TEXT," +
                "city_id" + " INTEGER," +
                "date" + " INTEGER," +
                "code_n" + " TEXT," +
                "acc_code" + " TEXT," +
                "code_phrase" + " TEXT," +
                "short_phrase" + " TEXT," +
                "long_phrase" + " TEXT," +
                "link" + " TEXT," +
                "sun_rise" + " TEXT," +
                "sun_set" + " TEXT," +
                "realfeel_minvalue" + " TEXT," +
                "realfeel_maxvalue" + " TEXT," +
                "d_rainpr" + " TEXT," +
                "d_snowpr" + " TEXT," +
                "d_windspdval" + " TEXT," +
                "d_winddirdeg" + " TEXT," +
                "d_winddirloc" + " TEXT," +
                "d_windgustspdval" + " TEXT," +
                "d_windgustdirdeg" + " TEXT," +
                "d_windgustdirloc" + " TEXT," +
                "d_rainvalue" + " TEXT," +
                "d_snowvalue" + " TEXT," +
                "d_hoursofrain" + " TEXT," +
                "d_hoursofsnow" + " TEXT," +
                "d_cloudcover" + " TEXT," +
                "n_rainpr" + " TEXT," +
                "n_snowpr" + " TEXT," +
                "n_windspdval" + " TEXT," +
                "n_winddirdeg" + " TEXT," +
                "n_winddirloc" + " TEXT," +
                "n_windgustspdval" + " TEXT," +
                "n_windgustdirdeg" + " TEXT," +
                "n_windgustdirloc" + " TEXT," +
                "n_rainvalue" + " TEXT," +
                "n_snowvalue" + " TEXT," +
                "n_hoursofrain" + " TEXT," +
                "n_hoursofsnow" + " TEXT," +
                "n_cloudcover" + " TEXT," +
                "n_iconphrase" + " TEXT," +
                "n_shortphrase" + " TEXT," +
                "n_longphrase" + " TEXT" +
                ");");
    }

    /**
     * The SQL is logged before it runs, so a failing statement can be seen in the log. type is
     * stored as INTEGER.
     */
    private void createHotCityTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("hot_city");
        sb.append(" (");
        sb.append("_id");
        sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("city_id");
        sb.append(" INTEGER, ");
        sb.append("name");
        sb.append(" TEXT, ");
        sb.append("country");
        sb.append(" TEXT, ");
        sb.append("language");
        sb.append(" TEXT, ");
        sb.append("type");
        sb.append(" INTEGER");
        sb.append(")");
        Logger2.log(LOGTAG, "SQL:" + sb.toString());
        db.execSQL(sb.toString());
    }

    /**
     * Same build-log-execute pattern as hot_city. It holds one update_time per country and
     * language row, although nothing in this table enforces that pairing to be unique.
     */
    private void createHotCityUpdateTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("hot_city_update");
        sb.append(" (");
        sb.append("_id");
        sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("country");
        sb.append(" TEXT, ");
        sb.append("language");
        sb.append(" TEXT, ");
        sb.append("update_time");
        sb.append(" TEXT");
        sb.append(")");
        Logger2.log(LOGTAG, "SQL:" + sb.toString());
        db.execSQL(sb.toString());
    }

    /**
     * Only these four per-city tables are hooked to deletes on city; hot_city, hot_city_update and
     * weather_widget keep their rows.
     */
    private void createCleanupTriggers(SQLiteDatabase db) {
        createCleanupTrigger(db, "weather_new");
        createCleanupTrigger(db, "forecast");
        createCleanupTrigger(db, "summary");
        createCleanupTrigger(db, "hourly");
    }


    // Deletes the table's rows of a city once no city row with that city_id is left
    private void createCleanupTrigger(SQLiteDatabase db, String table) {
        // For example, table "hourly" gives the trigger name city_hourly_cleanup.
        String trigger = String.format("city_%s_cleanup", table);
        // CREATE TRIGGER is issued without IF NOT EXISTS, so the old trigger is dropped first.
        // This lets the method run again on a database that already has it.
        db.execSQL("DROP TRIGGER IF EXISTS " + trigger);
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TRIGGER ");
        sb.append(trigger);
        sb.append(" AFTER DELETE ON ");
        sb.append("city");
        // The check runs after the row is gone. With two city rows sharing city_id 7, deleting one
        // leaves 7 in the subquery and nothing is removed; deleting the second fires the body. If
        // any remaining city row has a NULL city_id, NOT IN yields NULL and the body does not run.
        sb.append(" WHEN OLD.");
        sb.append("city_id");
        sb.append(" NOT IN ");
        sb.append(" (SELECT ");
        sb.append("city_id");
        sb.append(" FROM ");
        sb.append("city");
        sb.append(")");
        // Body removes every row of the target table that carries the deleted city's city_id.
        sb.append("BEGIN");
        sb.append(" DELETE FROM ");
        sb.append(table);
        sb.append(" WHERE ");
        sb.append("city_id");
        sb.append("=");
        sb.append(" OLD.");
        sb.append("city_id");
        sb.append(";");
        sb.append("END;");
        Logger2.log(LOGTAG, "SQL: "+sb.toString());
        db.execSQL(sb.toString());
    }

    /**
     * Holds air quality and suggestion texts per city_id. aqi_exist and suggestion_exist are
     * INTEGER flags. No upgrade step alters this table, so a new column here only reaches
     * databases created or rebuilt through onCreate.
     */
    private void createSummaryTable(SQLiteDatabase db) {

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("summary");
        sb.append(" (");

        sb.append("_id");
        sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");

        sb.append("city_id");
        sb.append(" INTEGER,");

        sb.append("aqi_exist");        // exist air quality index
        sb.append(" INTEGER,");
        sb.append("suggestion_exist");  // exist suggestion
        sb.append(" INTEGER,");
        sb.append("pm25");
        sb.append(" TEXT,");
        sb.append("pm10");
        sb.append(" TEXT,");
        sb.append("SO2");
        sb.append(" TEXT,");
        sb.append("NO2");
        sb.append(" TEXT,");
        sb.append("CO");
        sb.append(" TEXT,");
        sb.append("O3");
        sb.append(" TEXT,");
        sb.append("qlty");
        sb.append(" TEXT,");
        sb.append("comf_brf");  // suggestions comfort text
        sb.append(" TEXT,");
        sb.append("comf_txt");  // suggestions comfort detail
        sb.append(" TEXT,");
        sb.append("drsg_brf");  // suggestions dress text
        sb.append(" TEXT,");
        sb.append("drsg_txt");  // suggestions dress detail
        sb.append(" TEXT,");
        sb.append("uv_brf");    // suggestions ultraviolet text
        sb.append(" TEXT,");
        sb.append("uv_txt");    // suggestions ultraviolet detail
        sb.append(" TEXT,");
        sb.append("cw_brf");    // suggestions car wash text
        sb.append(" TEXT,");
        sb.append("cw_txt");    // suggestions car wash detail
        sb.append(" TEXT,");
        sb.append("trav_brf");  // suggestions travel text
        sb.append(" TEXT,");
        sb.append("trav_txt");  // suggestions travel detail
        sb.append(" TEXT,");
        sb.append("flu_brf");   // suggestions flu text
        sb.append(" TEXT,");
        sb.append("flu_txt");   // suggestions flu detail
        sb.append(" TEXT,");
        sb.append("sport_brf");
        sb.append(" TEXT,");
        sb.append("sport_txt");
        sb.append(" TEXT");
        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * date is INTEGER and tmp onward are TEXT. The columns from realfeel_value to cloud_cover are
     * the 14 that addHourlyColumns adds to version-2000 databases, so both lists must change
     * together.
     */
    private void createHourlyTable(SQLiteDatabase db) {

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("hourly");
        sb.append(" (");

        sb.append("_id");
        sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");

        sb.append("city_id");
        sb.append(" INTEGER,");

        sb.append("date");
        sb.append(" INTEGER,");

        sb.append("tmp");
        sb.append(" TEXT,");

        sb.append("pop");
        sb.append(" TEXT,");

        sb.append("hum");
        sb.append(" TEXT,");

        sb.append("pres");
        sb.append(" TEXT,");

        sb.append("wind_spd");
        sb.append(" TEXT,");

        sb.append("wind_sc");
        sb.append(" TEXT,");

        sb.append("wind_deg");
        sb.append(" TEXT,");

        sb.append("wind_dir");
        sb.append(" TEXT,");

        sb.append("condition");
        sb.append(" TEXT,");

        sb.append("acc_code");
        sb.append(" TEXT,");

        sb.append("phrase");
        sb.append(" TEXT,");

        //realfeel value
        sb.append("realfeel_value");
        sb.append(" TEXT,");

        //visibility value
        sb.append("visibility_value");
        sb.append(" TEXT,");

        //uv index
        sb.append("uvindex");
        sb.append(" TEXT,");

        //uv index text
        sb.append("uvindex_text");
        sb.append(" TEXT,");

        // rain probability
        sb.append("rain_probability");
        sb.append(" TEXT,");

        // snow probability
        sb.append("snow_probability");
        sb.append(" TEXT,");

        //rain value
        sb.append("rain_value");
        sb.append(" TEXT,");

        // snow value
        sb.append("snow_value");
        sb.append(" TEXT,");

        // dewpoint
        sb.append("dewpoint_value");
        sb.append(" TEXT,");

        //windgust speed
        sb.append("windgustspeed_value");
        sb.append(" TEXT,");

        // windgust direction value
        sb.append("windgustdirection_degrees");
        sb.append(" TEXT,");

        // windgust direction localized
        sb.append("windgustdirection_localized");
        sb.append(" TEXT,");

        // ceiling
        sb.append("ceiling_value");
        sb.append(" TEXT,");

        // cloud cover
        sb.append("cloud_cover");
        sb.append(" TEXT");

        sb.append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Each NOT NULL test turns the flag subquery into 0 or 1. Example: a city with _id 3, and
     * city_flags holding (current_city 3, located_city 5), gives city 3 current_city 1 and
     * located_city 0, and gives city 5 located_city 1. The match is against C._id, not C.city_id.
     */
    private void createCityView(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE VIEW IF NOT EXISTS ")
                // view name
                .append("city_view")
                .append(" AS ")
                // select clause
                .append("SELECT ")
                .append("C.").append("_id").append(", ")
                .append("C.").append("city_id").append(", ")
                .append("C.").append("sort_id").append(", ")
                .append("C.").append("name").append(", ")
                .append("C.").append("timeZone").append(", ")
                .append("(SELECT ").append("current_city")
                .append(" FROM ").append("city_flags")
                .append(" WHERE ").append("current_city")
                .append("=").append("C.").append("_id")
                .append(") NOT NULL AS ").append("current_city")
                .append(", ")

                .append("(SELECT ").append("located_city")
                .append(" FROM ").append("city_flags")
                .append(" WHERE ").append("located_city")
                .append("=").append("C.").append("_id")
                .append(") NOT NULL AS ").append("located_city")

                .append(" FROM ").append("city").append(" C");

        Logger2.log(LOGTAG, "sql:"+sb.toString());
        db.execSQL(sb.toString());
    }

    /**
     * City drives the join, so every city appears even without weather. In that case the W columns
     * are NULL and _id is still the city's _id. Two weather_new rows with the same city_id produce
     * two view rows for that city. The column list is fixed when the view is created, which is why
     * the upgrade path drops and rebuilds it.
     */
    private void createWeatherView(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE VIEW IF NOT EXISTS ")
                .append("weather")
                .append(" AS SELECT ")
                .append("C.").append("_id").append(", ")
                .append("W.").append("city_id").append(", ")
                .append("W.").append("update_millis").append(", ")
                .append("W.").append("forecast_date").append(", ")
                .append("W.").append("condition").append(", ")
                .append("W.").append("temperature").append(", ")
                .append("W.").append("humidity").append(", ")
                .append("W.").append("wind_speed").append(", ")
                .append("W.").append("wind_direction").append(", ")
                .append("W.").append("pressure").append(", ")
                .append("W.").append("sunrise").append(", ")
                .append("W.").append("sunset").append(", ")
                .append("W.").append("visibility").append(", ")
                .append("W.").append("pcpn").append(", ")
                .append("W.").append("fl").append(", ")
                .append("W.").append("acc_code").append(", ")
                .append("W.").append("phrase").append(", ")
                .append("W.").append("logo").append(", ")
                .append("W.").append("logo_text").append(", ")
                .append("W.").append("logo_image").append(", ")
                .append("W.").append("alert_text").append(", ")
                .append("W.").append("condition_link").append(", ")
                .append("W.").append("hourly_link").append(", ")
                .append("W.").append("suggestion_link").append(", ")
                .append("W.").append("realfeel_value").append(", ")
                .append("W.").append("uvindex").append(", ")
                .append("W.").append("uvindex_text").append(", ")
                .append("W.").append("pressurelocalized_text").append(", ")
                .append("W.").append("pressure_code").append(", ")
                .append("W.").append("dewpoint_value").append(", ")
                .append("W.").append("windgust_value").append(", ")
                .append("W.").append("windgust_unit").append(", ")
                .append("W.").append("cloud_cover").append(", ")
                .append("W.").append("ceiling_value").append(", ")
                .append("W.").append("ceiling_unit").append(", ")
                .append("W.").append("past24_value").append(", ")
                .append("W.").append("headline_text")
                .append(" FROM ")
                .append("city").append(" C ")
                .append(" LEFT JOIN ")
                .append("weather_new").append(" W ")
                .append(" ON ").append("C.").append("city_id")
                .append("=").append("W.").append("city_id");
        Logger2.log(LOGTAG, "[createWeatherView]create weather view, sql:"+sb.toString());
        db.execSQL(sb.toString());
    }

    /**
     * ADD COLUMN fails if the column already exists, so this relies on the version-2000
     * weather_new lacking all 13 columns. SQLiteOpenHelper runs onUpgrade inside a transaction, so
     * a failure here rolls the whole migration back and leaves the stored version unchanged.
     */
    private void addRealfeelColumnsToWeather(SQLiteDatabase db){
        db.execSQL("ALTER TABLE weather_new ADD COLUMN realfeel_value TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN uvindex TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN uvindex_text TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN pressurelocalized_text TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN pressure_code TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN dewpoint_value TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN windgust_value TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN windgust_unit TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN cloud_cover TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN ceiling_value TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN ceiling_unit TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN past24_value TEXT;");
        db.execSQL("ALTER TABLE weather_new ADD COLUMN headline_text TEXT;");
    }

    /**
     * CREATE VIEW IF NOT EXISTS would keep the old definition, so the view is dropped first.
     * Otherwise the weather view would not pick up the newly added weather_new columns.
     */
    private void recreateWeatherView(SQLiteDatabase db){
        db.execSQL("DROP VIEW IF EXISTS weather");
        createWeatherView(db);
    }

    /**
     * Only low, high and date of forecast appear in a view (current_view), so adding columns here
     * needs no view rebuild. The same ALTER precondition and transaction rollback apply as for
     * weather_new.
     */
    private void addForecastColumns(SQLiteDatabase db){
        //sunrise
        db.execSQL("ALTER TABLE forecast ADD COLUMN sun_rise TEXT;");
        //sunset
        db.execSQL("ALTER TABLE forecast ADD COLUMN sun_set TEXT;");
        //realfeel value min
        db.execSQL("ALTER TABLE forecast ADD COLUMN realfeel_minvalue TEXT;");
        //realfeel value max
        db.execSQL("ALTER TABLE forecast ADD COLUMN realfeel_maxvalue TEXT;");
        //daytime rain probability
        db.execSQL("ALTER TABLE forecast ADD COLUMN d_rainpr TEXT;");
        //daytime snow probability
        db.execSQL("ALTER TABLE forecast ADD COLUMN d_snowpr TEXT;");
        //daytime wind speed
        db.execSQL("ALTER TABLE forecast ADD COLUMN d_windspdval TEXT;");
        //daytime wind direction degree
        db.execSQL("ALTER TABLE forecast ADD COLUMN d_winddirdeg TEXT;");
        //daytime wind direction localized
        db.execSQL("ALTER TABLE forecast ADD COLUMN d_winddirloc TEXT;");
        //daytime windgust speed
        db.execSQL("ALTER TABLE forecast ADD COLUMN d_windgustspdval TEXT;");
        //daytime windgust direction degree
        db.execSQL("ALTER TABLE forecast ADD COLUMN d_windgustdirdeg TEXT;");
        //daytime windgust direction degree localized
        db.execSQL("ALTER TABLE forecast ADD COLUMN d_windgustdirloc TEXT;");
        //daytime rain value
        db.execSQL("ALTER TABLE forecast ADD COLUMN d_rainvalue TEXT;");
        //daytime snow value
        db.execSQL("ALTER TABLE forecast ADD COLUMN d_snowvalue TEXT;");
        //daytime rain hours
        db.execSQL("ALTER TABLE forecast ADD COLUMN d_hoursofrain TEXT;");
        //daytime snow hours
        db.execSQL("ALTER TABLE forecast ADD COLUMN d_hoursofsnow TEXT;");
        //daytime cloud cover
        db.execSQL("ALTER TABLE forecast ADD COLUMN d_cloudcover TEXT;");
        //night rain probability
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_rainpr TEXT;");
        //night snow probability
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_snowpr TEXT;");
        //night wind speed
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_windspdval TEXT;");
        //night wind direction degree
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_winddirdeg TEXT;");
        //night wind direction localized
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_winddirloc TEXT;");
        //night windgust speed
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_windgustspdval TEXT;");
        //night windgust direction degree
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_windgustdirdeg TEXT;");
        //night windgust direction degree localized
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_windgustdirloc TEXT;");
        //night rain value
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_rainvalue TEXT;");
        //night snow value
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_snowvalue TEXT;");
        //night rain hours
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_hoursofrain TEXT;");
        //night snow hours
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_hoursofsnow TEXT;");
        //night cloud cover
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_cloudcover TEXT;");
        //night iconphrase
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_iconphrase TEXT;");
        //night short phrase
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_shortphrase TEXT;");
        //night long phrase
        db.execSQL("ALTER TABLE forecast ADD COLUMN n_longphrase TEXT;");
    }

    /**
     * No view reads hourly, so only the table changes.
     */
    private void addHourlyColumns(SQLiteDatabase db){
        //realfeel value
        db.execSQL("ALTER TABLE hourly ADD COLUMN realfeel_value TEXT;");
        //visibility value
        db.execSQL("ALTER TABLE hourly ADD COLUMN visibility_value TEXT;");
        //uv index
        db.execSQL("ALTER TABLE hourly ADD COLUMN uvindex TEXT;");
        //uv index text
        db.execSQL("ALTER TABLE hourly ADD COLUMN uvindex_text TEXT;");
        // rain probability
        db.execSQL("ALTER TABLE hourly ADD COLUMN rain_probability TEXT;");
        // snow probability
        db.execSQL("ALTER TABLE hourly ADD COLUMN snow_probability TEXT;");
        //rain value
        db.execSQL("ALTER TABLE hourly ADD COLUMN rain_value TEXT;");
        // snow value
        db.execSQL("ALTER TABLE hourly ADD COLUMN snow_value TEXT;");
        // dewpoint
        db.execSQL("ALTER TABLE hourly ADD COLUMN dewpoint_value TEXT;");
        //windgust speed
        db.execSQL("ALTER TABLE hourly ADD COLUMN windgustspeed_value TEXT;");
        // windgust direction value
        db.execSQL("ALTER TABLE hourly ADD COLUMN windgustdirection_degrees TEXT;");
        // windgust direction localized
        db.execSQL("ALTER TABLE hourly ADD COLUMN windgustdirection_localized TEXT;");
        // ceiling
        db.execSQL("ALTER TABLE hourly ADD COLUMN ceiling_value TEXT;");
        // cloud cover
        db.execSQL("ALTER TABLE hourly ADD COLUMN cloud_cover TEXT;");
    }


    /**
     * Returns at most one row overall. All cities whose _id appears in city_flags.current_city are
     * joined with their weather and all forecast rows, sorted by forecast date, and the earliest
     * is kept. SQLite sorts NULL first in ascending order, so a forecast row with a NULL date, or
     * a current city with no forecasts at all, can win over dated rows. With several current
     * cities, only the one owning the earliest row shows.
     */
    private void createCurrentView(SQLiteDatabase db) {
        // create `current_view` view for current city
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE VIEW IF NOT EXISTS ")
                .append("current_view")
                .append(" AS SELECT ")
                //city
                .append("C.").append("_id").append(", ")
                .append("C.").append("city_id").append(", ")
                .append("C.").append("name").append(", ")
                //weather
                .append("W.").append("condition").append(", ")
                .append("W.").append("temperature").append(", ")
                // forecast daily
                .append("B.").append("low").append(", ")
                .append("B.").append("high").append(", ")
                .append("B.").append("date")
                .append(" FROM ")
                .append("city").append(" C ")
                .append(" LEFT JOIN ")
                .append("weather_new").append(" W ")
                .append(" ON ").append("C.").append("city_id")
                .append("=").append("W.").append("city_id")
                .append(" LEFT JOIN ")
                .append("forecast").append(" B ")
                .append(" ON ")
                .append("C.").append("city_id")
                .append("=").append("B.").append("city_id")
                //where
                .append(" WHERE ").append("C.").append("_id")
                .append(" IN ").append(" (SELECT F.")
                .append("current_city")
                .append(" FROM ").append("city_flags").append(" F)")
                .append(" ORDER BY ")
                .append("B.").append("date")
                .append(" ASC LIMIT 1");
        Logger2.log(LOGTAG, "[createCurrentCityView]create current city view, sql:"+sb.toString());
        db.execSQL(sb.toString());
    }

    /**
     * Also reached from rebuildAllTables on a wiped database. It creates exactly the nine tables
     * and three views that the rebuild drops, plus the four cleanup triggers.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createCityTable(db);
        createCityFlagsTable(db);
        createWeatherTable(db);
        createForecastTable(db);
        createSummaryTable(db);
        createHourlyTable(db);
        createCleanupTriggers(db);
        createCityView(db);
        createWeatherView(db);
        createHotCityTable(db);
        createHotCityUpdateTable(db);
        createCurrentView(db);
        createWeatherWidgetTable(db);
    }

    // 添加 CREATE TABLE IF NOT EXISTS weather_widget 语句
    private void createWeatherWidgetTable(SQLiteDatabase db){
        // Stands apart from city: it has no city_id, so the cleanup triggers never touch it.
        // isCurrentCity defaults to 0 when an insert omits it. The column names, including hight
        // and longt, are what readers of this table must use as written.
        db.execSQL("CREATE TABLE IF NOT EXISTS weather_widget (" +
                "_id INTEGER PRIMARY KEY," +
                "city TEXT," +
                "province TEXT," +
                "updateMilis INTEGER," +
                "isConfigured INTEGER," +
                "low INTEGER," +
                "hight INTEGER," +
                "postalCode TEXT," +
                "forecastDate TEXT," +
                "condition TEXT," +
                "tempF INTEGER," +
                "tempC INTEGER," +
                "humidity TEXT," +
                "icon TEXT," +
                "windCondition TEXT," +
                "windDirection INTEGER," +
                "lastUpdateTime INTEGER," +
                "pressure TEXT," +
                "lat TEXT," +
                "longt TEXT," +
                "sunrise TEXT," +
                "sunset TEXT," +
                "isCurrentCity INTEGER DEFAULT 0" +
                ");");

    }

    /**
     * Versions before 2000 get all tables rebuilt; version 2000 gets the new
     * columns added with ALTER TABLE ADD, the weather view recreated and the
     * stored location, update time and refresh state cleared.
     * @param db The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: oldVersion 1500 takes the rebuild and loses all stored rows and state tables.
        // oldVersion 2000 keeps its data and gains columns instead.
        if (oldVersion < 2000){
            rebuildAllTables(db);
        } else if (oldVersion < 2001) {
            // The ALTERs run before recreateWeatherView so that the rebuilt view's column list
            // matches the widened weather_new.
            addRealfeelColumnsToWeather(db);
            addForecastColumns(db);
            addHourlyColumns(db);
            recreateWeatherView(db);

            // clear locationinfo and updatetime
            LocationInfo.clearPrefs(context);
            CommonUtils.clearUpdateTime(context);
            CommonUtils.clearRefresh(context);
        }

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The platform calls this when the file's version is above 2001. newVersion is this
        // helper's VERSION, 2001, so such a downgrade takes the rebuild branch. Any other value
        // falls to the base implementation, which throws an SQLiteException.
        Logger2.log(LOGTAG,"[db onDowngrade]oldVersiion:"+oldVersion+";newVersion:"+newVersion);
        if (newVersion >= 2001) {
            rebuildAllTables(db);
            // This branch clears more than the in-place upgrade does: it also clears location time
            // and city info, since the rebuild has emptied the city table.
            LocationInfo.clearPrefs(context);
            CommonUtils.clearLocationTime(context);
            CommonUtils.clearUpdateTime(context);
            CommonUtils.clearRefresh(context);
            CommonUtils.clearCityInfo(context);

        } else {
            super.onDowngrade(db, oldVersion, newVersion);
        }

    }

    /**
     * Views are dropped before the tables they read, and dropping city also removes its triggers
     * in SQLite. Every object dropped here is recreated by onCreate, but all stored rows are lost.
     */
    private void rebuildAllTables(SQLiteDatabase db){
        dropView(db, "city_view");
        dropView(db, "weather");
        dropView(db, "current_view");

        dropTable(db, "city");
        dropTable(db, "city_flags");
        dropTable(db, "weather_new");
        dropTable(db, "forecast");
        dropTable(db, "summary");
        dropTable(db, "hourly");
        dropTable(db, "hot_city");
        dropTable(db, "hot_city_update");
        dropTable(db, "weather_widget");

        onCreate(db);
    }

    /**
     * The name is concatenated straight into the SQL; every call site here passes a fixed table
     * name.
     */
    private void dropTable(SQLiteDatabase db, String table) {
        db.execSQL("DROP TABLE IF EXISTS "+table);
    }

    /**
     * Same as dropTable, for views.
     */
    private void dropView(SQLiteDatabase db, String view) {
        db.execSQL("DROP VIEW IF EXISTS "+view);
    }

    @Override
    public void onOpen(SQLiteDatabase db){
        // Adds nothing to the base open behaviour.
        super.onOpen(db);
    }
}
