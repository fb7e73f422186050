/*
 * Holds one weather snapshot for a city as a tree of plain holders: current conditions, location,
 * astronomy, atmosphere, units, air quality, suggestions and links, plus lists of daily Forecast
 * and Hourly entries that can be sorted by date. The constructor builds every holder up front, and
 * the getters hand out those live instances. Callers fill the snapshot by writing public fields or
 * calling setters on those instances. copyFrom overwrites this object's holders field by field
 * from another snapshot and rebuilds both lists with fresh entries. toString prints a fixed subset
 * of the fields into one string, and getIconCode is a standalone static table from input codes 1
 * to 26 to icon numbers returned as text.
 */
package com.bravimex.weather.core.model;

import java.util.ArrayList;

/**
 * Nothing in this class is synchronized, and every holder and list is mutable and handed out by
 * reference. Threads that write one snapshot at the same time therefore have to coordinate outside
 * this class.
 */
public class WeatherInfo {

    /**
     * Written by setCityId and copyFrom, and printed by toString. Outside those two methods, the
     * only way to read it back is getSourceType.
     */
    private String cityId;
    /**
     * Written by setSourceType and copyFrom and read only by copyFrom and toString. No getter in
     * this class returns this field.
     */
    private String sourceType;
    /**
     * Each holder field is assigned by the constructor and not replaced by any method shown here.
     * References obtained from the getters therefore keep tracking later writes, including those
     * made by copyFrom.
     */
    private Condition condition;
    private Location2 location;
    private Astronomy astronomy;
    private Atmosphere atmosphere;
    private Units units;
    /**
     * Kept in insertion order, because addForecast does not sort. Callers that need date order
     * must sort the list, which Forecast.compareTo supports.
     */
    private ArrayList<Forecast> forecasts;
    private AirQuality airQuality;
    private Suggestion suggestion;
    /**
     * Also kept in insertion order. Hourly.compareTo lets callers sort it by date.
     */
    private ArrayList<Hourly> hourlies;
    private Link link;

    /**
     * Creating every holder here lets copyFrom, toString and the getters dereference them without
     * null checks. The Forecast.details and Forecast.extras objects are not created by anything in
     * this class.
     */
    public WeatherInfo() {
        condition = new Condition();
        location = new Location2();
        astronomy = new Astronomy();
        atmosphere = new Atmosphere();
        units = new Units();
        forecasts = new ArrayList<Forecast>();
        airQuality = new AirQuality();
        suggestion = new Suggestion();
        hourlies = new ArrayList<Hourly>();
        link = new Link();
    }

    /**
     * Current-conditions record made entirely of public string fields, all null until set. The
     * setters and getters are thin wrappers over those fields, and a few getters read a field
     * under a different name, as getRealFeelTemperature does with realfeelValue.
     */
    public static class Condition {
        public String temp;
        public String type;
        public String sDate;
        public String lDate;
        public String accCode;
        public String phrase;
        public String logo;
        public String logoText;
        public String logoImage;
        public String alertText;

        // Additional condition fields
        public String uvIndex;
        /**
         * copyFrom copies this group and the group that starts at realfeelValue, but toString
         * prints neither. Only temp through alertText appear in the printed form, so checking a
         * copy through toString will not show these values.
         */
        public String airQuality;
        public String visibilityKm;
        public String dewPoint;
        public String feelsLikeC;
        public String cloudCover;
        public String precipitation;
        public String snowDepth;
        public String sunshineHours;
        public String moonPhase;
        public String ozone;
        public String pollen;
        public String solarRadiation;

        public String realfeelValue;
        public String uvIndexText;
        public String pressureLocalizedText;
        public String pressureCode;
        public String dewpointValue;
        public String windgustValue;
        public String windgustUnit;
        public String ceilingValue;
        public String ceilingUnit;
        public String past24Value;
        public String headlineText;

        /**
         * Leaves every field null. The parent constructor depends on this no-argument form.
         */
        public Condition() {

        }


        public void setTemp(String temp) {
            this.temp = temp;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setSDate(String date) {
            this.sDate = date;
        }

        public void setLDate(String date) {
            this.lDate = date;
        }

        public void setAccCode(String code) {
            this.accCode = code;
        }

        public void setPhrase(String phrase) {
            this.phrase = phrase;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public void setLogoText(String logoText) {
            this.logoText = logoText;
        }

        public void setLogoImage(String logoImage) {
            this.logoImage = logoImage;
        }

        public void setAlertText(String alertText) {
            this.alertText = alertText;
        }

        public String getSolarRadiation() {
            return solarRadiation;
        }

        public void setSolarRadiation(String solarRadiation) {
            this.solarRadiation = solarRadiation;
        }

        public String getUvIndex() {
            return uvIndex;
        }

        public void setUvIndex(String uvIndex) {
            this.uvIndex = uvIndex;
        }

        public String getAirQuality() {
            return airQuality;
        }

        public void setAirQuality(String airQuality) {
            this.airQuality = airQuality;
        }

        public String getVisibilityKm() {
            return visibilityKm;
        }

        public void setVisibilityKm(String visibilityKm) {
            this.visibilityKm = visibilityKm;
        }

        public String getDewPoint() {
            return dewpointValue;
        }

        public void setDewPoint(String dewPoint) {
            this.dewPoint = dewPoint;
        }

        public void setFeelsLikeC(String feelsLikeC) {
            this.feelsLikeC = feelsLikeC;
        }

        public String getCloudCover() {
            return cloudCover;
        }

        public void setCloudCover(String cloudCover) {
            this.cloudCover = cloudCover;
        }

        public void setPrecipitation(String precipitation) {
            this.precipitation = precipitation;
        }

        public void setSnowDepth(String snowDepth) {
            this.snowDepth = snowDepth;
        }

        public void setSunshineHours(String sunshineHours) {
            this.sunshineHours = sunshineHours;
        }

        public String getMoonPhase() {
            return moonPhase;
        }

        public void setMoonPhase(String moonPhase) {
            this.moonPhase = moonPhase;
        }

        public String getOzone() {
            return ozone;
        }

        public void setOzone(String ozone) {
            this.ozone = ozone;
        }

        public void setPollen(String pollen) {
            this.pollen = pollen;
        }

        public void setRealfeelValue(String realfeelValue) {
            this.realfeelValue = realfeelValue;
        }

        /**
         * Returns the value stored by setRealfeelValue. No separate real-feel field sits behind
         * this name.
         */
        public String getRealFeelTemperature() {
            return realfeelValue;
        }

        public void setUvIndexText(String uvIndexText) {
            this.uvIndexText = uvIndexText;
        }

        public String getUvIndexText() {
            return uvIndexText;
        }

        public void setPressureLocalizedText(String pressureLocalizedText) {
            this.pressureLocalizedText = pressureLocalizedText;
        }

        public void setPressureCode(String pressureCode) {
            this.pressureCode = pressureCode;
        }

        /**
         * Returns pressureLocalizedText as written by setPressureLocalizedText. pressureCode has
         * no getter and is reached only through its public field.
         */
        public String getPressureTendency() {
            return pressureLocalizedText;
        }

        public void setDewpointValue(String dewpointValue) {
            this.dewpointValue = dewpointValue;
        }

        public void setWindgustValue(String windgustValue) {
            this.windgustValue = windgustValue;
        }

        public void setWindgustUnit(String windgustUnit) {
            this.windgustUnit = windgustUnit;
        }

        public void setCeilingValue(String ceilingValue) {
            this.ceilingValue = ceilingValue;
        }

        /**
         * Value and unit are stored in separate fields, so a caller must read both this and
         * getCeilingUnit to show a ceiling.
         */
        public String getCeiling() {
            return ceilingValue;
        }

        public void setCeilingUnit(String ceilingUnit) {
            this.ceilingUnit = ceilingUnit;
        }

        public String getCeilingUnit() {
            return ceilingUnit;
        }

        public void setPast24Value(String past24Value) {
            this.past24Value = past24Value;
        }

        public void setHeadlineText(String headlineText) {
            this.headlineText = headlineText;
        }
    }

    /**
     * Three independent strings, one per section name. copyFrom copies all three and toString
     * prints all three.
     */
    public static class Link {
        public String condition;
        public String suggestion;
        public String hourly;

        public Link() {
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }

        public void setSuggestion(String suggestion) {
            this.suggestion = suggestion;
        }

        public void setHourly(String hourly) {
            this.hourly = hourly;
        }
    }

    /**
     * Only cityName has a setter; geoLat, geoLong and timeZone are written directly through the
     * public fields. All four are strings and are never parsed or range-checked here.
     */
    public static class Location2 {
        public String cityName;
        public String geoLat;
        public String geoLong;
        public String timeZone;

        public Location2() {
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }
    }

    /**
     * Sunrise and sunset are kept as opaque strings, and nothing in this class parses or orders
     * them.
     */
    public static class Astronomy {
        public String sunset;
        public String sunrise;

        public Astronomy() {
        }

        public void setSunset(String sunset) {
            this.sunset = sunset;
        }

        public void setSunrise(String sunrise) {
            this.sunrise = sunrise;
        }
    }

    /**
     * Wind, pressure and humidity readings, all kept as strings. chill has no setter, so it can
     * only be set through its public field.
     */
    public static class Atmosphere {
        public String windSpeed;
        public String windDirection;
        public String chill;
        public String pressure;
        public String visibility;
        public String humidity;
        public String pcpn;
        public String feelsLike;
        public String windDirectionName;


        public Atmosphere() {
        }

        public void setWindDirectionName(String windDirectionName) {
            this.windDirectionName = windDirectionName;
        }

        public void setWindSpeed(String windSpeed) {
            this.windSpeed = windSpeed;
        }

        public void setWindDirection(String windDirection) {
            this.windDirection = windDirection;
        }


        public void setPressure(String pressure) {
            this.pressure = pressure;
        }

        public void setVisibility(String visibility) {
            this.visibility = visibility;
        }

        public void setHumidity(String humidity) {
            this.humidity = humidity;
        }

        public void setPcpn(String pcpn) {
            this.pcpn = pcpn;
        }

        public void setFeelsLike(String feelsLike) {
            this.feelsLike = feelsLike;
        }
    }

    /**
     * Has no setters, so the four unit strings are filled by writing the public fields. They are
     * copied and printed alongside the readings but never applied to them here.
     */
    public static class Units {
        public String temperature;
        public String speed;
        public String pressure;
        public String distance;

        public Units() {
        }
    }

    /**
     * Implements the raw Comparable so that a list of forecasts can be passed to Collections.sort.
     * Comparing against an object that is not a Forecast throws ClassCastException from the cast
     * in compareTo.
     */
    public static class Forecast implements Comparable {
        /**
         * The only field used for ordering. Every other field is a string that this class does not
         * interpret.
         */
        public long date;
        public String low;
        public String high;
        public String type;
        public String text;

        public String codeDay;
        public String textDay;

        public String accCode;
        public String codePhrase;
        public String shortPhrase;
        public String longPhrase;
        public String link;

        /**
         * pop and the three moon fields are carried over by copyFrom but left out of toString.
         */
        public String pop;
        public String moonrise;
        public String moonset;
        public String moonPhase;

        /**
         * Neither object is created here, so both can be null on any Forecast.
         */
        public ForecastDetails details;
        public ForecastExtras extras;

        @Override
        public int compareTo(Object o) {
            return compareByDate((Forecast) o);
        }


        /**
         * Only the sign of the result matters. For example, with this.date 100 and the other
         * entry's date 40, the result is 60, so this forecast sorts after the other; equal dates
         * give 0.
         */
        public int compareByDate(Forecast compareObj) {
            return (int) (this.date - compareObj.date);
        }
    }

    /**
     * Paired minimum and maximum values per reading, all as strings. copyFrom gives the copy the
     * same instance instead of duplicating it, so a change made through either snapshot's forecast
     * shows in both.
     */
    public static class ForecastExtras {
        public String pressureMax, pressureMin;
        public String dewMax, dewMin;
        public String tempFeel, tempFeelMin;
        public String uvMax, uvMin;
        public String aqiMax, aqiMin;
        public String pollenMax, pollenMin;
        public String ozoneMax, ozoneMin;
        public String sunHoursMax, sunHoursMin;
    }


    /**
     * Per-day details with the same sharing rule as ForecastExtras. copyFrom reuses the instance,
     * so the source and the copy see each other's edits.
     */
    public static class ForecastDetails {
        public String sunrise, sunset;
        public String moonrise, moonset;
        public String moonPhase;
        public String windSpeedMax, windSpeedMin;
        public String humidityMax, humidityMin;
        public String precipChance;
        public String cloudTotal;
        public String visibilityMax, visibilityMin;
    }


    /**
     * exists is an int that starts at 0 and is copied and printed as it is. This class never sets
     * it, so its value comes only from whoever fills the record.
     */
    public static class AirQuality {
        public int exists;
        public String pm25;
        public String pm10;
        public String so2;
        public String no2;
        public String co;
        public String o3;
        public String quality;
    }

    /**
     * Holds a brief string and a text string for each topic. Like AirQuality, it has an int exists
     * field that only callers set.
     */
    public static class Suggestion {
        public int exists;
        public String comfortBrief;
        public String comfortText;
        public String dressingBrief;
        public String dressingText;
        public String uvBrief;
        public String uvText;
        public String carWashBrief;
        public String carWashText;
        public String travelBrief;
        public String travelText;
        public String fluBrief;
        public String fluText;
        public String sportBrief;
        public String sportText;
    }

    /**
     * Ordered by date in the same way as Forecast. copyFrom duplicates every field of each entry,
     * but toString prints only date through text.
     */
    public static class Hourly implements Comparable {
        public long date;
        public String temperature;
        public String pop;
        public String humidity;
        public String pressure;
        public String windSpeed;
        public String windScale;
        public String windDegree;
        public String windDirection;
        public String code;
        public String text;

        /**
         * Fields from visibility onward are carried over by copyFrom but omitted from toString.
         */
        public String visibility;
        public String uvIndex;
        public String cloudCover;
        public String dewPoint;
        public String feelsLike;
        public String apparentTemp;
        public String windGust;
        public String snowfall;

        public String rainfall;
        public String precipAmount;
        public String sunAngle;
        public String moonPhase;
        public String ozone;
        public String aqi;
        public String label;
        public String notes;


        @Override
        public int compareTo(Object o) {
            return compareByDate((Hourly) o);
        }


        /**
         * Uses the same signed date difference as Forecast.compareByDate. For example, dates 30
         * and 50 give -20, so the entry dated 30 sorts first.
         */
        public int compareByDate(Hourly compareObj) {
            return (int) (this.date - compareObj.date);
        }
    }

    /**
     * Appends in call order with no sorting and no duplicate check. Adding the same date twice
     * leaves two entries, and a null argument is stored as is, since ArrayList accepts null.
     */
    public void addForecast(Forecast forecast) {
        this.forecasts.add(forecast);
    }


    /**
     * Stores the id that getSourceType later returns. The sourceType field is set only through
     * setSourceType and copyFrom.
     */
    public void setCityId(String sid) {
        this.cityId = sid;
    }

    // Returns the city id, not the source type.
    public String getSourceType() {
        return this.cityId;
    }

    public void setSourceType(String source) {
        this.sourceType = source;
    }

    /**
     * This getter and the holder getters below return the live holder rather than a copy, so
     * writing through the result changes this snapshot.
     */
    public Link getLink() {
        return this.link;
    }

    public Condition getCondition() {
        return this.condition;
    }

    public Location2 getLocation() {
        return this.location;
    }

    public Astronomy getAstronomy() {
        return this.astronomy;
    }

    public Atmosphere getAtmosphere() {
        return this.atmosphere;
    }

    public Units getUnits() {
        return this.units;
    }

    /**
     * Indexes straight into the list, so day 0 is whatever entry currently sits first, in
     * insertion order unless the list was sorted. A day outside 0 to size minus 1 throws
     * IndexOutOfBoundsException.
     */
    public Forecast getForecast(int day) {
        return this.forecasts.get(day);
    }

    /**
     * Returns the live list, so sorting it or adding to it through the result changes this
     * snapshot.
     */
    public ArrayList<Forecast> getForecasts() {
        if (this.forecasts == null) {
            this.forecasts = new ArrayList<Forecast>();
        }
        return this.forecasts;
    }

    public AirQuality getAirQuality() {
        if (this.airQuality == null) {
            this.airQuality = new AirQuality();
        }
        return this.airQuality;
    }

    public Suggestion getSuggestion() {
        return this.suggestion;
    }

    /**
     * Appends like addForecast, keeping call order and allowing duplicates.
     */
    public void addHourly(Hourly hourly) {
        this.hourlies.add(hourly);
    }

    /**
     * Returns the live hourly list. Sort it through Hourly.compareTo to get date order.
     */
    public ArrayList<Hourly> getHourlies() {
        if (this.hourlies == null) {
            this.hourlies = new ArrayList<Hourly>();
        }
        return this.hourlies;
    }

    /**
     * Shortcut for the current condition's temp string. It is returned unparsed and is null until
     * set.
     */
    public String getTemperature() {
        return this.condition.temp;
    }

    /**
     * Static lookup that uses no instance state: it turns an input code into an icon number and
     * returns that number as a decimal string.
     */
    public static String getIconCode(int i){
        int iconCode = 0;
        // Several inputs share an icon: 1 to 4 give 32; 5, 6, 7 and 11 give 18; 9 and 10 give 15;
        // 15 to 18 give 22; and 20 to 22 give 11. For example, getIconCode(16) sets 22 and returns
        // "22".
        switch (i){
            case 1:{
                iconCode = 32;
                break;
            }
            case 2:{
                iconCode = 32;
                break;
            }
            case 3:{
                iconCode = 32;
                break;
            }
            case 4:{
                iconCode = 32;
                break;
            }
            case 5:{
                iconCode = 18;
                break;
            }
            case 6:{
                iconCode = 18;
                break;
            }
            case 7:{
                iconCode = 18;
                break;
            }
            case 8:{
                iconCode = 12;
                break;
            }
            case 9:{
                iconCode = 15;
                break;
            }
            case 10:{
                iconCode = 15;
                break;
            }
            case 11:{
                iconCode = 18;
                break;
            }
            case 12:{
                iconCode = 29;
                break;
            }
            case 13:{
                iconCode = 26;
                break;
            }
            case 14:{
                iconCode = 19;
                break;
            }
            case 15:{
                iconCode = 22;
                break;
            }
            case 16:{
                iconCode = 22;
                break;
            }
            case 17:{
                iconCode = 22;
                break;
            }
            case 18:{
                iconCode = 22;
                break;
            }
            case 19:{
                iconCode = 25;
                break;
            }
            case 20:{
                iconCode = 11;
                break;
            }
            case 21:{
                iconCode = 11;
                break;
            }
            case 22:{
                iconCode = 11;
                break;
            }
            case 23:{
                iconCode = 1;
                break;
            }
            case 24:{
                iconCode = 33;
                break;
            }
            case 25:{
                iconCode = 6;
                break;
            }
            case 26:{
                iconCode = 38;
                break;
            }
        }
        // An input with no case, such as 0, 27 or a negative number, keeps the initial 0 and comes
        // back as "0". No case maps to 0, so "0" marks an input outside 1 to 26.
        return String.valueOf(iconCode);
    }

    /**
     * Reads the location's cityName directly. It is null until a caller sets it.
     */
    public String getCityName() {
        return this.location.cityName;
    }

    /**
     * copy from dstInfo rather then only copy the reference
     *
     * @param dstInfo
     */
    public void copyFrom(WeatherInfo dstInfo) {
        // weather info
        this.cityId = dstInfo.cityId;
        // Values move from dstInfo into this object's existing holders one field at a time, so
        // holder references held elsewhere stay valid and see the new values. Both objects need
        // non-null holders, which their constructors provide; a null dstInfo throws
        // NullPointerException on the first line.
        this.sourceType = dstInfo.sourceType;

        // weather condition
        this.condition.temp = dstInfo.condition.temp;
        // Only the first group of condition fields is copied here. The rest follow further down.
        // uvIndex, airQuality, visibilityKm and the other later condition fields are copied right
        // after this group.
        this.condition.type = dstInfo.condition.type;
        this.condition.sDate = dstInfo.condition.sDate;
        this.condition.lDate = dstInfo.condition.lDate;
        this.condition.uvIndex = dstInfo.condition.uvIndex;
        this.condition.airQuality = dstInfo.condition.airQuality;
        this.condition.visibilityKm = dstInfo.condition.visibilityKm;
        this.condition.dewPoint = dstInfo.condition.dewPoint;
        this.condition.feelsLikeC = dstInfo.condition.feelsLikeC;
        this.condition.cloudCover = dstInfo.condition.cloudCover;
        this.condition.precipitation = dstInfo.condition.precipitation;
        this.condition.snowDepth = dstInfo.condition.snowDepth;
        this.condition.sunshineHours = dstInfo.condition.sunshineHours;
        this.condition.moonPhase = dstInfo.condition.moonPhase;
        this.condition.ozone = dstInfo.condition.ozone;
        this.condition.pollen = dstInfo.condition.pollen;
        this.condition.solarRadiation = dstInfo.condition.solarRadiation;
        this.condition.realfeelValue = dstInfo.condition.realfeelValue;
        this.condition.uvIndexText = dstInfo.condition.uvIndexText;
        this.condition.pressureLocalizedText = dstInfo.condition.pressureLocalizedText;
        this.condition.pressureCode = dstInfo.condition.pressureCode;
        this.condition.dewpointValue = dstInfo.condition.dewpointValue;
        this.condition.windgustValue = dstInfo.condition.windgustValue;
        this.condition.windgustUnit = dstInfo.condition.windgustUnit;
        this.condition.ceilingValue = dstInfo.condition.ceilingValue;
        this.condition.ceilingUnit = dstInfo.condition.ceilingUnit;
        this.condition.past24Value = dstInfo.condition.past24Value;
        this.condition.headlineText = dstInfo.condition.headlineText;

        // location
        this.location.cityName = dstInfo.location.cityName;
        // Each assignment overwrites the target even when the source holds null, so a sparse
        // source clears values the target already had.
        this.location.geoLat = dstInfo.location.geoLat;
        this.location.geoLong = dstInfo.location.geoLong;
        this.location.timeZone = dstInfo.location.timeZone;

        // astronomy
        this.astronomy.sunset = dstInfo.astronomy.sunset;
        this.astronomy.sunrise = dstInfo.astronomy.sunrise;

        // atmosphere
        this.atmosphere.windSpeed = dstInfo.atmosphere.windSpeed;
        this.atmosphere.windDirection = dstInfo.atmosphere.windDirection;
        this.atmosphere.chill = dstInfo.atmosphere.chill;
        this.atmosphere.pressure = dstInfo.atmosphere.pressure;
        this.atmosphere.visibility = dstInfo.atmosphere.visibility;
        this.atmosphere.humidity = dstInfo.atmosphere.humidity;
        this.atmosphere.pcpn = dstInfo.atmosphere.pcpn;
        this.atmosphere.feelsLike = dstInfo.atmosphere.feelsLike;

        // units
        this.units.temperature = dstInfo.units.temperature;
        this.units.speed = dstInfo.units.speed;
        this.units.pressure = dstInfo.units.pressure;
        this.units.distance = dstInfo.units.distance;

        // remaining condition fields and link
        this.condition.accCode = dstInfo.condition.accCode;
        // The earliest condition fields are assigned here, after the other holders. Each
        // assignment touches a distinct field, so this order does not change the result.
        this.condition.phrase = dstInfo.condition.phrase;
        this.condition.logo = dstInfo.condition.logo;
        this.condition.logoText = dstInfo.condition.logoText;
        this.condition.logoImage = dstInfo.condition.logoImage;
        this.condition.alertText = dstInfo.condition.alertText;

        this.link.condition = dstInfo.link.condition;
        this.link.suggestion = dstInfo.link.suggestion;
        this.link.hourly = dstInfo.link.hourly;


        // forecast
        this.forecasts.clear();
        // The target list is cleared first and refilled with new Forecast objects, so the list
        // entries themselves never alias the source's entries. If dstInfo is this object, the
        // clear empties the very list being iterated and the copy ends with no forecasts; the
        // hourly list behaves the same way.
        for (Forecast forecast : dstInfo.forecasts) {
            // Only the fields assigned below are carried over. details and extras are shared with
            // the source entry rather than duplicated.
            Forecast tmp = new Forecast();
            tmp.date = forecast.date;
            tmp.type = forecast.type;
            tmp.text = forecast.text;

            tmp.low = forecast.low;
            tmp.high = forecast.high;
            tmp.codeDay = forecast.codeDay;
            tmp.textDay = forecast.textDay;
            tmp.accCode = forecast.accCode;
            tmp.codePhrase = forecast.codePhrase;
            tmp.shortPhrase = forecast.shortPhrase;
            tmp.longPhrase = forecast.longPhrase;
            tmp.link = forecast.link;
            tmp.pop = forecast.pop;
            tmp.moonrise = forecast.moonrise;
            tmp.moonset = forecast.moonset;
            tmp.moonPhase = forecast.moonPhase;
            tmp.details = forecast.details;
            tmp.extras = forecast.extras;
            // Entries are added in source order, so a sorted source yields a sorted copy.
            this.forecasts.add(tmp);
        }

        // air quality
        this.airQuality.exists = dstInfo.airQuality.exists;
        // Written into the existing AirQuality object, so the exists int is overwritten along with
        // the strings.
        this.airQuality.pm25 = dstInfo.airQuality.pm25;
        this.airQuality.pm10 = dstInfo.airQuality.pm10;
        this.airQuality.so2 = dstInfo.airQuality.so2;
        this.airQuality.no2 = dstInfo.airQuality.no2;
        this.airQuality.co = dstInfo.airQuality.co;
        this.airQuality.o3 = dstInfo.airQuality.o3;
        this.airQuality.quality = dstInfo.airQuality.quality;

        // suggestion
        this.suggestion.exists = dstInfo.suggestion.exists;
        this.suggestion.comfortBrief = dstInfo.suggestion.comfortBrief;
        this.suggestion.comfortText = dstInfo.suggestion.comfortText;
        this.suggestion.dressingBrief = dstInfo.suggestion.dressingBrief;
        this.suggestion.dressingText = dstInfo.suggestion.dressingText;
        this.suggestion.uvBrief = dstInfo.suggestion.uvBrief;
        this.suggestion.uvText = dstInfo.suggestion.uvText;
        this.suggestion.carWashBrief = dstInfo.suggestion.carWashBrief;
        this.suggestion.carWashText = dstInfo.suggestion.carWashText;
        this.suggestion.travelBrief = dstInfo.suggestion.travelBrief;
        this.suggestion.travelText = dstInfo.suggestion.travelText;
        this.suggestion.fluBrief = dstInfo.suggestion.fluBrief;
        this.suggestion.fluText = dstInfo.suggestion.fluText;
        this.suggestion.sportBrief = dstInfo.suggestion.sportBrief;
        this.suggestion.sportText = dstInfo.suggestion.sportText;

        // hourly
        this.hourlies.clear();
        // Uses the same clear-then-rebuild pattern as the forecasts. Each Hourly holds only a long
        // and strings, so the copy shares no mutable object with the source.
        for (Hourly hourly : dstInfo.hourlies) {
            // Every hourly field is copied, from date through notes.
            Hourly tmp = new Hourly();
            tmp.date = hourly.date;
            tmp.temperature = hourly.temperature;
            tmp.pop = hourly.pop;
            tmp.humidity = hourly.humidity;
            tmp.pressure = hourly.pressure;
            tmp.windSpeed = hourly.windSpeed;
            tmp.windScale = hourly.windScale;
            tmp.windDegree = hourly.windDegree;
            tmp.windDirection = hourly.windDirection;
            tmp.code = hourly.code;
            tmp.text = hourly.text;
            tmp.visibility = hourly.visibility;
            tmp.uvIndex = hourly.uvIndex;
            tmp.cloudCover = hourly.cloudCover;
            tmp.dewPoint = hourly.dewPoint;
            tmp.feelsLike = hourly.feelsLike;
            tmp.apparentTemp = hourly.apparentTemp;
            tmp.windGust = hourly.windGust;
            tmp.snowfall = hourly.snowfall;
            tmp.rainfall = hourly.rainfall;
            tmp.precipAmount = hourly.precipAmount;
            tmp.sunAngle = hourly.sunAngle;
            tmp.moonPhase = hourly.moonPhase;
            tmp.ozone = hourly.ozone;
            tmp.aqi = hourly.aqi;
            tmp.label = hourly.label;
            tmp.notes = hourly.notes;

            this.hourlies.add(tmp);
        }
    }

    /**
     * Builds one line by appending sections in a fixed order: ids, condition, link, location,
     * astronomy, atmosphere, units, forecasts, air quality, suggestion and hourly. Null fields
     * print as "null" because StringBuilder.append writes that text for a null String.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("WeatherInfo{");

        sb.append("}");
        sb.append("cityId:").append(this.cityId).append(", ");
        sb.append("sourceType:").append(this.sourceType).append(";");

        sb.append("[condition]{");
        sb.append("temp=").append(this.condition.temp).append(", ");
        sb.append("type=").append(this.condition.type).append(", ");
        sb.append("sDate=").append(this.condition.sDate).append(", ");
        sb.append("lDate=").append(this.condition.lDate).append(", ");

        sb.append("acc_code=").append(this.condition.accCode).append(", ");
        sb.append("phrase=").append(this.condition.phrase).append(", ");
        sb.append("logo=").append(this.condition.logo).append(", ");
        sb.append("logo_text=").append(this.condition.logoText).append(", ");
        sb.append("logo_image=").append(this.condition.logoImage).append(", ");
        sb.append("alert_text=").append(this.condition.alertText).append(";");
        sb.append("}");

        sb.append("[link] {");
        sb.append("condition=").append(this.link.condition).append(", ");
        sb.append("suggestion=").append(this.link.suggestion).append(", ");
        sb.append("hourly=").append(this.link.hourly).append(";");
        sb.append("}");

        sb.append("[location] {");
        sb.append("cityName=").append(this.location.cityName).append(", ");
        sb.append("geoLat=").append(this.location.geoLat).append(", ");
        sb.append("geoLong=").append(this.location.geoLong).append(", ");
        sb.append("timeZone=").append(this.location.timeZone).append(";");
        sb.append("}");

        sb.append("[astronomy] {");
        sb.append("sunrise=").append(this.astronomy.sunrise).append(", ");
        sb.append("sunset=").append(this.astronomy.sunset).append(";");
        sb.append("}");

        sb.append("[atmosphere] {");
        sb.append("windSpeed=").append(this.atmosphere.windSpeed).append(", ");
        sb.append("windDirection=").append(this.atmosphere.windDirection).append(", ");
        sb.append("chill=").append(this.atmosphere.chill).append(", ");
        sb.append("pressure=").append(this.atmosphere.pressure).append(", ");
        sb.append("visibility=").append(this.atmosphere.visibility).append(", ");
        sb.append("humidity=").append(this.atmosphere.humidity).append(", ");
        sb.append("pcpn=").append(this.atmosphere.pcpn).append(", ");
        sb.append("fl=").append(this.atmosphere.feelsLike).append(";");
        sb.append("}");

        sb.append("[units] {");
        sb.append("temperature=").append(this.units.temperature).append(", ");
        sb.append("speed=").append(this.units.speed).append(", ");
        sb.append("pressure=").append(this.units.pressure).append(", ");
        sb.append("distance=").append(this.units.distance).append(";");
        sb.append("}");

        // An empty forecast list still prints "[forecast]{}", so the forecast section always
        // appears.
        if (this.forecasts.size() > 0) {
            sb.append("[forecast]{");
            // Forecast labels count from 1, so two entries print as index:1{...}index:2{...}. The
            // hourly labels below count from 0.
            int i = 1;
            for (Forecast f : this.forecasts) {
                sb.append("index:").append(i).append("{");
                sb.append("type=").append(f.type).append(", ");
                sb.append("text=").append(f.text).append(", ");
                sb.append("Date=").append(f.date).append(", ");
                sb.append("Low=").append(f.low).append(", ");
                sb.append("High=").append(f.high).append(", ");
                sb.append("code_n=").append(f.codeDay).append(", ");
                sb.append("txt_n=").append(f.textDay).append(", ");
                sb.append("acc_code=").append(f.accCode).append(", ");
                sb.append("code_phrase=").append(f.codePhrase).append(", ");
                sb.append("short_phrase=").append(f.shortPhrase).append(", ");
                sb.append("long_phrase=").append(f.longPhrase).append(", ");
                sb.append("link=").append(f.link).append("}");
                ++i;
            }
            sb.append("}");
        } else {
            sb.append("[forecast]{").append("}");
        }

        // Air quality and suggestion print every one of their fields, each section starting with
        // its exists value.
        sb.append("[aqi]: exist = ").append(this.airQuality.exists).append(", ");
        sb.append(", pm25 = ").append(this.airQuality.pm25).append(", ");
        sb.append(", pm10 = ").append(this.airQuality.pm10).append(", ");
        sb.append(", so2 = ").append(this.airQuality.so2).append(", ");
        sb.append(", no2 = ").append(this.airQuality.no2).append(", ");
        sb.append(", co = ").append(this.airQuality.co).append(", ");
        sb.append(", o3 = ").append(this.airQuality.o3).append(", ");
        sb.append(", qlty = ").append(this.airQuality.quality).append(";");


        sb.append("[suggestion]: exist = ").append(this.suggestion.exists).append(", ");
        sb.append(", comf_brf = ").append(this.suggestion.comfortBrief).append(", ");
        sb.append(", comf_txt = ").append(this.suggestion.comfortText).append(", ");
        sb.append(", drsg_brf = ").append(this.suggestion.dressingBrief).append(", ");
        sb.append(", drsg_txt = ").append(this.suggestion.dressingText).append(", ");
        sb.append(", uv_brf = ").append(this.suggestion.uvBrief).append(", ");
        sb.append(", uv_txt = ").append(this.suggestion.uvText).append(", ");
        sb.append(", cw_brf = ").append(this.suggestion.carWashBrief).append(", ");
        sb.append(", cw_txt = ").append(this.suggestion.carWashText).append(", ");
        sb.append(", trav_brf = ").append(this.suggestion.travelBrief).append(", ");
        sb.append(", trav_txt = ").append(this.suggestion.travelText).append(", ");
        sb.append(", flu_brf = ").append(this.suggestion.fluBrief).append(", ");
        sb.append(", flu_txt = ").append(this.suggestion.fluText).append(", ");
        sb.append(", sport_brf = ").append(this.suggestion.sportBrief).append(", ");
        sb.append(", sport_txt = ").append(this.suggestion.sportText).append(";");

        // Each hourly entry gets its own bracketed label, such as [hourly0]. When the list is
        // empty, no hourly section is printed at all.
        for (int i = 0; i < this.hourlies.size(); ++i) {
            Hourly hourly = this.hourlies.get(i);
            sb.append("[hourly").append(i).append("]: ");
            sb.append("date = ").append(hourly.date).append(", ");
            sb.append(", tmp = ").append(hourly.temperature).append(", ");
            sb.append(", pop = ").append(hourly.pop).append(", ");
            sb.append(", hum = ").append(hourly.humidity).append(", ");
            sb.append(", pres = ").append(hourly.pressure).append(", ");
            sb.append(", spd = ").append(hourly.windSpeed).append(", ");
            sb.append(", sc = ").append(hourly.windScale).append(", ");
            sb.append(", deg = ").append(hourly.windDegree).append(", ");
            sb.append(", dir = ").append(hourly.windDirection).append(", ");
            sb.append(", code = ").append(hourly.code).append(", ");
            sb.append(", txt = ").append(hourly.text).append(";");
        }
        return sb.toString();
    }
}
