/*
 * Holds the column names of the WallpaperData table and the SQL that builds it. createTable drops
 * any existing table before creating it, so each call discards every stored row, and columns lists
 * the same eleven names in creation order.
 */
package com.bravimex.weather.wallpaper.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class WallpaperTable extends SqlTable {
    public static final String ID = "_id";

    public static final String THEME_ID = "theme_id";

    public static final String NAME = "name";

    public static final String PATH = "path";

    public static final String STATUS = "status";

    public static final String SMALL_IMAGE = "small_img";

    public static final String BIG_IMG = "big_img";

    public static final String ZIP_NAME = "zip";

    public static final String ZIP_VOLUME = "zip_size";

    public static final String DOWNLOAD_VOLUME = "zip_download_size";

    public static final String VERSION = "version";

    /**
     * Same order as the CREATE statement, so a cursor queried with this projection has column i
     * equal to columns[i].
     */
    public static String columns[] = {
            WallpaperTable.ID,
            WallpaperTable.THEME_ID,
            WallpaperTable.NAME,
            WallpaperTable.PATH,
            WallpaperTable.STATUS,
            WallpaperTable.SMALL_IMAGE,
            WallpaperTable.BIG_IMG,
            WallpaperTable.ZIP_NAME,
            WallpaperTable.ZIP_VOLUME,
            WallpaperTable.DOWNLOAD_VOLUME,
            WallpaperTable.VERSION,
    };

    public WallpaperTable() {
        super();
    }

    public void createTable(SQLiteDatabase db) {
        try {
            // Dropping first lets the method rebuild the table instead of failing when it already
            // exists.
            String sql = "DROP TABLE IF EXISTS WallpaperData";
            db.execSQL(sql);

            // ZIP_VOLUME and DOWNLOAD_VOLUME are declared LONG, which SQLite maps to NUMERIC
            // affinity, so whole numbers in them are still stored as integers.
            sql = "CREATE TABLE WallpaperData(" +
                    ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    THEME_ID + " INTEGER, " +
                    NAME + " TEXT, " +
                    PATH + " TEXT, " +
                    STATUS + " INTEGER, " +
                    SMALL_IMAGE + " TEXT, " +
                    BIG_IMG + " TEXT, " +
                    ZIP_NAME + " TEXT, " +
                    ZIP_VOLUME + " LONG, " +
                    DOWNLOAD_VOLUME + " LONG, " +
                    VERSION + " INTEGER);";

            db.execSQL(sql);
        } catch (SQLException e) {
            // Errors from either statement are printed, not rethrown, so the method returns
            // normally whether or not the table exists afterwards.
            e.printStackTrace();
        }
    }

}
