/*
 * Empty abstract base that table classes such as WallpaperTable extend.
 */
package com.bravimex.weather.wallpaper.database;

public abstract class SqlTable {

    public SqlTable() {

    }

}
