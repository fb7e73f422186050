package com.bravimex.weather.core.model;

/**
 * A city of the city list, as a row of city_view holds it. Numeric fields default to 0, strings to
 * null, and both flags to false. No value is checked for range.
 */
public class QueryOptions {

    private int rowId;
    private int sortId;

    private String cityId;
    private String name;

    private String timezone;

    private boolean current = false;
    private boolean located = false;

    /**
     * timestamp has no getter or setter, so it always stays 0 from outside this class.
     */
    private long timestamp = 0;

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public boolean isLocated() {
        return located;
    }

    public void setLocated(boolean located) {
        this.located = located;
    }
}
