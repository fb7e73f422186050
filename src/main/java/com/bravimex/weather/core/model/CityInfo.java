/*
 * Holds one city as plain strings: ids, the names of the country and of admin1 to admin3,
 * coordinates, timezone and type, plus a selected flag. It is Serializable so instances can be
 * written out whole. getDisplayName joins the non-empty name, admin1 and country for display,
 * clear sets the location fields to empty strings, and copyFrom overwrites this object's strings
 * from another instance. Nothing is parsed or validated.
 */
package com.bravimex.weather.core.model;

import android.text.TextUtils;

import java.io.Serializable;

public class CityInfo implements Serializable {

    /**
     * The fixed UID lets Java serialization accept streams written before compatible field
     * changes. Without it the JVM derives a UID from the class shape, and any change would stop
     * old data from being read.
     */
    private static final long serialVersionUID = -4719465896719941478L;

    private String cityId;
    private String sourceType;
    private String name;
    private String country;
    private String countryId;
    private String countryCode;
    private String admin1;
    private String admin1Id;
    private String admin2;
    private String admin2Id;
    private String admin3;
    private String admin3Id;
    /**
     * Kept as text exactly as given, and no method converts it to a number.
     */
    private String latitude;
    private String longitude;
    private String timezone;
    private String cityType;
    /**
     * Not copied by copyFrom and not printed by toString, but it is still serialized with the rest
     * because it is not transient.
     */
    private boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getName() {
        return name;
    }

    /**
     * Each present part except country is followed by " , ". For example, "Paris" with a null
     * admin1 and "France" gives "Paris , France".
     */
    public String getDisplayName() {
        StringBuilder sb = new StringBuilder();
        // TextUtils.isEmpty treats null and "" alike, so a cleared field and a never-set field are
        // both skipped.
        if (!TextUtils.isEmpty(name)) {
            sb.append(name);
            sb.append(" , ");
        }
        if (!TextUtils.isEmpty(admin1)) {
            sb.append(admin1);
            sb.append(" , ");
        }
        if (!TextUtils.isEmpty(country)) {
            sb.append(country);
        }
        return sb.toString();
    }

    public String getCityId() {
        return cityId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setAdmin1(String admin1) {
        this.admin1 = admin1;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setAdmin1Id(String admin1Id) {
        this.admin1Id = admin1Id;
    }

    /**
     * Returns the same value as getCityId, since there is no separate code field.
     */
    public String getCityCode() {
        return cityId;
    }

    public void setAdmin2(String admin2) {
        this.admin2 = admin2;
    }

    public void setAdmin2Id(String admin2Id) {
        this.admin2Id = admin2Id;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setAdmin3(String admin3) {
        this.admin3 = admin3;
    }

    public String getCountry() {
        return country;
    }

    public void setAdmin3Id(String admin3Id) {
        this.admin3Id = admin3Id;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getAdmin1() {
        return admin1;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getAdmin1Id() {
        return admin1Id;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getAdmin2() {
        return admin2;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getAdmin2Id() {
        return admin2Id;
    }

    public void setCityType(String cityType) {
        this.cityType = cityType;
    }

    public String getAdmin3() {
        return admin3;
    }

    public String getAdmin3Id() {
        return admin3Id;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getCityType() {
        return cityType;
    }

    /**
     * Uses "" rather than null, so getters return empty strings afterwards and getDisplayName
     * returns "".
     */
    public void clear() {
        cityId = "";
        sourceType = "";
        name = "";
        country = "";
        countryId = "";
        countryCode = "";
        admin1 = "";
        admin1Id = "";
        admin2 = "";
        admin2Id = "";
        admin3 = "";
        admin3Id = "";
        latitude = "";
        longitude = "";
        timezone = "";
        cityId = "";
    }

    /**
     * Copies field by field, and a null argument throws NullPointerException at the first read.
     * The strings are immutable and each setter replaces a reference, so a later edit on one
     * object never shows in the other. selected keeps this object's own value.
     */
    public void copyFrom(CityInfo cityInfo) {
        this.cityId = cityInfo.cityId;
        this.sourceType = cityInfo.sourceType;
        this.name = cityInfo.name;
        this.country = cityInfo.country;
        this.countryId = cityInfo.countryId;
        this.countryCode = cityInfo.countryCode;
        this.admin1 = cityInfo.admin1;
        this.admin1Id = cityInfo.admin1Id;
        this.admin2 = cityInfo.admin2;
        this.admin2Id = cityInfo.admin2Id;
        this.admin3 = cityInfo.admin3;
        this.admin3Id = cityInfo.admin3Id;
        this.latitude = cityInfo.latitude;
        this.longitude = cityInfo.longitude;
        this.timezone = cityInfo.timezone;
        this.cityType = cityInfo.cityType;
    }

    @Override
    public String toString() {
        // Builds one log-style line with repeated +=, and fields that were never set print as
        // "null".
        String cityInfoDetail = "";

        cityInfoDetail += "cityId = " + cityId + "; ";
        cityInfoDetail += "SourceType = " + sourceType + "; ";
        cityInfoDetail += "name = " + name + "; ";
        cityInfoDetail += "country = " + country + "; ";
        cityInfoDetail += "countryID = " + countryId + "; ";
        cityInfoDetail += "countryCode = " + countryCode + "; ";
        cityInfoDetail += "admin1 = " + admin1 + "; ";
        cityInfoDetail += "admin1ID = " + admin1Id + "; ";
        cityInfoDetail += "admin2 = " + admin2 + "; ";
        cityInfoDetail += "admin2ID = " + admin2Id + "; ";
        cityInfoDetail += "admin3 = " + admin3 + "; ";
        cityInfoDetail += "admin3ID = " + admin3Id + "; ";
        cityInfoDetail += "latitude = " + latitude + "; ";
        cityInfoDetail += "longitude = " + longitude + "; ";
        cityInfoDetail += "timezone = " + timezone + "; ";
        cityInfoDetail += "cityType = " + cityType;

        return cityInfoDetail;
    }
}
