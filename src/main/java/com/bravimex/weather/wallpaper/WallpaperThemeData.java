/*
 * Plain data object for one wallpaper theme. The id keys WallpaperThemeCache's index, and that
 * cache compares kind against 8 when picking the current theme. WallpaperPaths.getThemePath joins
 * folder, theme name and file name, while ImageFileCache uses theme name as a folder and file name
 * as the package file inside it.
 */
package com.bravimex.weather.wallpaper;

import java.util.List;

/**
 * 主题
 */
public class WallpaperThemeData {
    private int id; //id
    private String themeName; //主题名称
    private String description; //主题描述
    /**
     * copyThemeFields in WallpaperThemeCache assigns this same list object to the target theme, so
     * both themes end up sharing it.
     */
    private List<String> tags; //tag
    private String fileName;
    private int orderIndex; //排序
    /**
     * Changed in place by WallpaperThemeCache.setThemeKind and left out by its copyThemeFields, so
     * an update keeps the cached kind.
     */
    private int kind; //主题在客户端的类型
    private long startTime;
    private long endTime;
    private String folder;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }
}
