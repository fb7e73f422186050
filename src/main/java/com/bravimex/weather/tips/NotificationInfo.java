/*
 * Plain mutable holder that NotificationHelper fills for one notification and reads back when
 * posting it; the int fields are Android resource ids that default to 0.
 */
package com.bravimex.weather.tips;

public class NotificationInfo {
    private int titleRes;
    private int iconRes;
    private int smallIcon;
    /**
     * Holds a background drawable id, not a size; it is passed to BitmapUtils to build the large
     * icon.
     */
    private int iconSize;
    /**
     * NotificationHelper stores WeatherInfo's source type here.
     */
    private String cityId;

    public int getIconSize() {
        return iconSize;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }

    private String title;
    private String contentText;
    private boolean stackable = false;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public void setStackable(boolean stackable) {
        this.stackable = stackable;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }
}
