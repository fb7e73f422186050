/*
 * Lists the three kinds of wallpaper image the app handles.
 */
package com.bravimex.weather.wallpaper;

public enum WallpaperImageType {

    /**
     * 动态示意图
     */
    IndicateImage,

    /**
     * 一阶详情图
     */
    DetailImage,

    /**
     * 动态壁纸
     */
    WallpaperImage
}
