/*
 * Creates the weather_settings.db file at schema version 1001 with one settings table: an
 * autoincrement _id, an INTEGER weather_used and a TEXT temp_unit.
 */
package com.bravimex.weather.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SettingsDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE        = "weather_settings.db";
    private static final int    VERSION         = 1001;

    public SettingsDbHelper(Context context) {
        // SQLiteOpenHelper runs onCreate only when the file does not exist yet.
        super(context, DATABASE, null, VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // The pieces join into CREATE TABLE IF NOT EXISTS settings (_id INTEGER PRIMARY KEY
        // AUTOINCREMENT, weather_used INTEGER, temp_unit TEXT);
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("settings");
        sb.append(" (");

        sb.append("_id");
        sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");

        sb.append("weather_used");
        sb.append(" INTEGER");

        sb.append(", ");
        sb.append("temp_unit");
        sb.append(" TEXT");
        sb.append(");");

        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
