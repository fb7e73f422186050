package com.bravimex.weather.wallpaper.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravimex.weather.wallpaper.database.WallpaperTable;

public class WallpaperDatabase {
    private static WallpaperDatabase instance;
    private DatabaseHelper databaseHelper;

    public static synchronized WallpaperDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new WallpaperDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private WallpaperDatabase(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    public SQLiteDatabase getDatabase(){
        return databaseHelper != null?databaseHelper.getWritableDatabase():null;
    }

    private final class DatabaseHelper extends SQLiteOpenHelper {
        // database name
        public static final String DB_NAME = "wallpaper.db";
        // database version
        public static final int DB_VERSION = 1;

        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            onUpgrade(db, 0, 1);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for(int version = oldVersion+1; version <= newVersion; version++){
                applyMigration(db, version);
            }
        }

        private void applyMigration(SQLiteDatabase db, int version){
            switch (version){
                case 1:
                    //create WallpaperTable
                    createWallpaperTable(db);
                    break;
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        private void createWallpaperTable(SQLiteDatabase db){
            WallpaperTable table = new WallpaperTable();
            table.createTable(db);
        }
    }
}
