/*
 * Holds one snapshot of weather information for a place as a tree of mutable String fields,
 * grouped into nested public holder classes, plus two private lists of daily and hourly forecast
 * entries. Callers fill the public fields directly and append list entries through
 * addDailyForecast and addHourlyForecast, then read them back by index with the matching get and
 * count methods. reset blanks every holder field to an empty string and empties both lists, so one
 * instance can be refilled. copyFrom overwrites this instance from another one, field by field.
 * toString flattens the whole tree, every list entry included, into one labelled line of text.
 */
package com.bravimex.weather.core.service.forecast;

import java.util.ArrayList;

public class WeatherData {
    /**
     * cityCode and cityName are not touched by reset or copyFrom, so they keep whatever value they
     * had through both calls; only direct assignment changes them.
     */
    public String cityCode;
    public String cityName;
    public String latitude;
    public String longitude;
    /**
     * Every nested holder is created here, so reset, copyFrom and toString can dereference
     * location, units, wind and the rest without null checks. Their String fields still start as
     * null until reset or a caller assigns them, and toString then prints the text "null" for each
     * one. Assigning null to any holder would make those three methods throw NullPointerException.
     */
    public Location2 location = new Location2();
    public Units units = new Units();
    public Wind wind = new Wind();
    public Atmosphere atmosphere = new Atmosphere();
    public Astronomy astronomy = new Astronomy();
    public CurrentCondition condition = new CurrentCondition();
    /**
     * Kept private, unlike the holders, so entries are only appended, read by index or counted
     * through the methods below. Insertion order is the index order seen by getDailyForecast and
     * by the forecast numbering in toString.
     */
    private ArrayList<DailyForecast> dailyForecasts = new ArrayList<DailyForecast>();
    public AirQuality airQuality = new AirQuality();
    public Suggestion suggestion = new Suggestion();
    /**
     * Same access rules as dailyForecasts: append through addHourlyForecast, read through
     * getHourlyForecast, and the position in this list is the number printed after "[hourly" in
     * toString.
     */
    private ArrayList<HourlyForecast> hourlyForecasts = new ArrayList<HourlyForecast>();
    public Link link = new Link();

    /**
     * Writes the empty string, not null, into every field of every holder, so after a reset
     * toString prints blanks rather than "null". It empties both lists but never replaces the
     * holder objects themselves. The order of the steps does not matter, because each one touches
     * a separate field.
     */
    public void reset() {
        latitude = "";
        longitude = "";
        location.city = "";
        location.country = "";
        location.region = "";
        location.timeZone = "";

        units.distance = "";
        units.pressure = "";
        units.speed = "";
        units.temperature = "";

        wind.chill = "";
        wind.direction = "";
        wind.speed = "";

        atmosphere.humidity = "";
        atmosphere.pressure = "";
        atmosphere.rising = "";
        atmosphere.pcpn = "";
        atmosphere.feelsLike = "";
        atmosphere.visibility = "";

        astronomy.sunrise = "";
        astronomy.sunset = "";

        condition.code = "";
        condition.date = "";
        condition.location = "";
        condition.utc = "";
        condition.temperature = "";
        condition.text = "";

        // Only removes the references; the DailyForecast objects are not modified, so any other
        // WeatherData that received the same objects through copyFrom still sees them unchanged.
        dailyForecasts.clear();

        condition.accCode = "";
        condition.phrase = "";

        airQuality.exists = "";
        airQuality.pm25 = "";
        airQuality.pm10 = "";
        airQuality.so2 = "";
        airQuality.no2 = "";
        airQuality.co = "";
        airQuality.o3 = "";
        airQuality.quality = "";

        suggestion.exists = "";
        suggestion.comfortBrief = "";
        suggestion.comfortText = "";
        suggestion.dressingBrief = "";
        suggestion.dressingText = "";
        suggestion.uvBrief = "";
        suggestion.uvText = "";
        suggestion.carWashBrief = "";
        suggestion.carWashText = "";
        suggestion.travelBrief = "";
        suggestion.travelText = "";
        suggestion.fluBrief = "";
        suggestion.fluText = "";
        suggestion.sportBrief = "";
        suggestion.sportText = "";

        // Like the daily list, the HourlyForecast objects themselves are left as they are; only
        // this list stops referring to them.
        hourlyForecasts.clear();

        condition.logo = "";
        condition.logoText = "";
        condition.logoImage = "";
        condition.alertText = "";
        condition.realFeelValue = "";
        condition.uvIndex = "";
        condition.uvIndexText = "";
        condition.pressureLocalizedText = "";
        condition.pressureCode = "";
        condition.dewpointValue = "";
        condition.windGustValue = "";
        condition.windGustUnit = "";
        condition.cloudCover = "";
        condition.ceilingValue = "";
        condition.ceilingUnit = "";
        condition.past24Value = "";
        condition.headlineText = "";

        link.condition = "";
        link.suggestion = "";
        link.hourly = "";
    }

    /**
     * Appends at the end, so the entry's index equals dailyForecastCount() before the call.
     * ArrayList accepts null, but a null entry would make toString throw when it reads df.date.
     */
    public void addDailyForecast(DailyForecast forecast) {
        dailyForecasts.add(forecast);
    }

    /**
     * Valid indexes run from 0 to dailyForecastCount() - 1; any other value throws
     * IndexOutOfBoundsException from ArrayList.get.
     */
    public DailyForecast getDailyForecast(int i) {
        return dailyForecasts.get(i);
    }

    /**
     * Reads the size of the list, so it is 0 right after construction, reset, or copyFrom from an
     * instance with no daily entries.
     */
    public int dailyForecastCount() {
        return dailyForecasts.size();
    }

    /**
     * Appends at the end; as with the daily list, a null entry would make toString throw, this
     * time when it reads hf.date.
     */
    public void addHourlyForecast(HourlyForecast forecast) {
        hourlyForecasts.add(forecast);
    }

    /**
     * Valid indexes run from 0 to hourlyForecastCount() - 1; any other value throws
     * IndexOutOfBoundsException from ArrayList.get.
     */
    public HourlyForecast getHourlyForecast(int i) {
        return hourlyForecasts.get(i);
    }

    /**
     * This count is also the upper bound of the hourly loop in toString.
     */
    public int hourlyForecastCount() {
        return hourlyForecasts.size();
    }

    /**
     * Copies each field of every holder from wd into this instance's existing holder objects, so
     * references to this.location, this.wind and the other holders stay valid afterwards. The
     * String values themselves are shared, which is harmless because Strings cannot change. A null
     * wd throws NullPointerException on the first read, before anything has been changed.
     */
    public void copyFrom(WeatherData wd) {
        latitude = wd.latitude;
        longitude = wd.longitude;
        location.city = wd.location.city;
        location.country = wd.location.country;
        location.region = wd.location.region;
        location.timeZone = wd.location.timeZone;

        units.distance = wd.units.distance;
        units.pressure = wd.units.pressure;
        units.speed = wd.units.speed;
        units.temperature = wd.units.temperature;

        wind.chill = wd.wind.chill;
        wind.direction = wd.wind.direction;
        wind.speed = wd.wind.speed;

        atmosphere.humidity = wd.atmosphere.humidity;
        atmosphere.pressure = wd.atmosphere.pressure;
        atmosphere.rising = wd.atmosphere.rising;
        atmosphere.pcpn = wd.atmosphere.pcpn;
        atmosphere.feelsLike = wd.atmosphere.feelsLike;
        atmosphere.visibility = wd.atmosphere.visibility;

        astronomy.sunrise = wd.astronomy.sunrise;
        astronomy.sunset = wd.astronomy.sunset;

        condition.code = wd.condition.code;
        condition.date = wd.condition.date;
        condition.location = wd.condition.location;
        condition.utc = wd.condition.utc;
        condition.temperature = wd.condition.temperature;
        condition.text = wd.condition.text;

        // The source's entries are added by reference, not cloned. After the copy, both instances
        // point at the same DailyForecast objects, so changing a field of an entry through one
        // instance is visible through the other.
        dailyForecasts.clear();
        // The count is read once, after this list was cleared. add(i, ...) with i equal to the
        // current size appends, so a source with 3 entries yields indexes 0, 1 and 2 in the same
        // order.
        int count = wd.dailyForecastCount();
        for (int i = 0; i < count; i++) {
            dailyForecasts.add(i, wd.getDailyForecast(i));
        }

        condition.accCode = wd.condition.accCode;
        condition.phrase = wd.condition.phrase;

        airQuality.exists = wd.airQuality.exists;
        airQuality.pm25 = wd.airQuality.pm25;
        airQuality.pm10 = wd.airQuality.pm10;
        airQuality.so2 = wd.airQuality.so2;
        airQuality.no2 = wd.airQuality.no2;
        airQuality.co = wd.airQuality.co;
        airQuality.o3 = wd.airQuality.o3;
        airQuality.quality = wd.airQuality.quality;

        suggestion.exists = wd.suggestion.exists;
        suggestion.comfortBrief = wd.suggestion.comfortBrief;
        suggestion.comfortText = wd.suggestion.comfortText;
        suggestion.dressingBrief = wd.suggestion.dressingBrief;
        suggestion.dressingText = wd.suggestion.dressingText;
        suggestion.uvBrief = wd.suggestion.uvBrief;
        suggestion.uvText = wd.suggestion.uvText;
        suggestion.carWashBrief = wd.suggestion.carWashBrief;
        suggestion.carWashText = wd.suggestion.carWashText;
        suggestion.travelBrief = wd.suggestion.travelBrief;
        suggestion.travelText = wd.suggestion.travelText;
        suggestion.fluBrief = wd.suggestion.fluBrief;
        suggestion.fluText = wd.suggestion.fluText;
        suggestion.sportBrief = wd.suggestion.sportBrief;
        suggestion.sportText = wd.suggestion.sportText;

        // Same by-reference copy as the daily list: each HourlyForecast object is shared between
        // wd and this instance rather than duplicated.
        hourlyForecasts.clear();
        count = wd.hourlyForecastCount();
        for (int i = 0; i < count; i++) {
            hourlyForecasts.add(i, wd.getHourlyForecast(i));
        }

        condition.logo = wd.condition.logo;
        condition.logoText = wd.condition.logoText;
        condition.logoImage = wd.condition.logoImage;
        condition.alertText = wd.condition.alertText;
        condition.realFeelValue = wd.condition.realFeelValue;
        condition.uvIndex = wd.condition.uvIndex;
        condition.uvIndexText = wd.condition.uvIndexText;
        condition.pressureLocalizedText = wd.condition.pressureLocalizedText;
        condition.pressureCode = wd.condition.pressureCode;
        condition.dewpointValue = wd.condition.dewpointValue;
        condition.windGustValue = wd.condition.windGustValue;
        condition.windGustUnit = wd.condition.windGustUnit;
        condition.cloudCover = wd.condition.cloudCover;
        condition.ceilingValue = wd.condition.ceilingValue;
        condition.ceilingUnit = wd.condition.ceilingUnit;
        condition.past24Value = wd.condition.past24Value;
        condition.headlineText = wd.condition.headlineText;

        link.condition = wd.link.condition;
        link.suggestion = wd.link.suggestion;
        link.hourly = wd.link.hourly;
    }

    @Override
    public String toString() {
        // Builds one line of labelled sections in a fixed order: position, location, units, wind,
        // atmosphere, astronomy, condition, link, one section per daily entry, air quality,
        // suggestion, then one section per hourly entry. Null Strings are appended as the text
        // "null".
        StringBuilder sb = new StringBuilder();
        // Labels here are shortened or renamed relative to the field names, such as "fl" for
        // feelsLike and "loc" for condition.location, so any code that reads this text must match
        // these labels, not the Java names.
        sb.append("[lat]: ").append(latitude).append(", long=").append(longitude).append(";");
        sb.append("[location]: city=").append(location.city).append(", ")
                .append("country=").append(location.country).append(", ")
                .append("region=").append(location.region).append(", ")
                .append("timeZone=").append(location.timeZone).append(";");
        sb.append("[units]: distance=").append(units.distance).append(", ")
                .append("pressure=").append(units.pressure).append(", ")
                .append("speed=").append(units.speed).append(", ")
                .append("temperature=").append(units.temperature).append("; ");
        sb.append("[wind]: chill=").append(wind.chill).append(", ")
                .append("direction=").append(wind.direction).append(", ")
                .append("speed=").append(wind.speed).append("; ");
        sb.append("[atmosphere]: humidity=").append(atmosphere.humidity).append(", ")
                .append("pressure=").append(atmosphere.pressure).append(", ")
                .append("rising=").append(atmosphere.rising).append(", ")
                .append("pcpn=").append(atmosphere.pcpn).append(", ")
                .append("fl=").append(atmosphere.feelsLike).append(", ")
                .append("visibility=").append(atmosphere.visibility).append("; ");
        sb.append("[astronomy]: sunrise=").append(astronomy.sunrise).append(", ")
                .append("sunset=").append(astronomy.sunset).append("; ");
        // All condition fields go into one section in a different order from the class
        // declaration, with snake_case labels such as "acc_code" and "realfeel_value".
        sb.append("[condition]: code=").append(condition.code).append(", ")
                .append("date=").append(condition.date).append(", ")
                .append("loc=").append(condition.location).append(", ")
                .append("utc=").append(condition.utc).append(", ")
                .append("temp=").append(condition.temperature).append(", ")
                .append("text=").append(condition.text).append(", ")
                .append("acc_code=").append(condition.accCode).append(", ")
                .append("phrase=").append(condition.phrase).append(", ")
                .append("logo=").append(condition.logo).append(", ")
                .append("logo_text=").append(condition.logoText).append(", ")
                .append("logo_image=").append(condition.logoImage).append(", ")
                .append("alert_text=").append(condition.alertText).append(", ")
                .append("realfeel_value=").append(condition.realFeelValue).append(", ")
                .append("uvindex=").append(condition.uvIndex).append(", ")
                .append("uvindex_text=").append(condition.uvIndexText).append(", ")
                .append("pressurelocalized_text=").append(condition.pressureLocalizedText).append(", ")
                .append("pressure_code=").append(condition.pressureCode).append(", ")
                .append("dewpoint_value=").append(condition.dewpointValue).append(", ")
                .append("windgust_value=").append(condition.windGustValue).append(", ")
                .append("windgust_unit=").append(condition.windGustUnit).append(", ")
                .append("cloud_cover=").append(condition.cloudCover).append(", ")
                .append("ceiling_value=").append(condition.ceilingValue).append(", ")
                .append("ceiling_unit=").append(condition.ceilingUnit).append(", ")
                .append("past24_value=").append(condition.past24Value).append(", ")
                .append("headline_text=").append(condition.headlineText).append("; ");
        // Each label here is followed directly by its value, so a condition link "abc" appears as
        // "conditionabc".
        sb.append("[link]: condition").append(link.condition).append(",")
                .append("suggestion").append(link.suggestion).append(",")
                .append("hourly").append(link.hourly).append(";");

        // The counter is used only for the "[forecast N ]" label and matches the entry's list
        // index, because the enhanced for loop walks the ArrayList in index order.
        int i = 0;
        for (DailyForecast df : dailyForecasts) {
            sb.append("[forecast " + i + " ] ").append("date=").append(df.date).append(", ")
                    .append("code=").append(df.code).append(", ")
                    .append("text=").append(df.text).append(", ")
                    .append("high=").append(df.high).append(", ")
                    .append("low=").append(df.low).append(", ")
                    .append("day=").append(df.day).append(", ")
                    .append("code_n=").append(df.codeNight).append(", ")
                    .append("txt_n=").append(df.textNight).append(", ")
                    .append("acc_code=").append(df.accCode).append(", ")
                    .append("code_phrase=").append(df.codePhrase).append(", ")
                    .append("short_phrase=").append(df.shortPhrase).append(", ")
                    .append("long_phrase=").append(df.longPhrase).append(", ")
                    .append("sun_rise=").append(df.sunRise).append(", ")
                    .append("sun_set=").append(df.sunSet).append(", ")
                    .append("realfeel_minvalue=").append(df.realFeelMinValue).append(", ")
                    .append("realfeel_maxvalue=").append(df.realFeelMaxValue).append(", ")
                    .append("link=").append(df.link);
            // Every daily entry ends with exactly one ";", whichever part objects are present.
            // With both parts null, the outer else adds it. With only dayPart, the day fields are
            // written and then the inner else adds it. With only nightPart, or with both parts,
            // the night block ends with ";".
            if (df.dayPart != null || df.nightPart != null) {
                // The day block starts with ", " because the common fields above end at the link
                // value without a separator.
                if (df.dayPart != null) {
                    sb.append(", ")
                            .append("day_rain_probability=").append(df.dayPart.rainProbability).append(", ")
                            .append("day_snow_probability=").append(df.dayPart.snowProbability).append(", ")
                            .append("day_windspeed_value=").append(df.dayPart.windSpeedValue).append(", ")
                            .append("day_winddirection_degrees=").append(df.dayPart.windDegrees).append(", ")
                            .append("day_winddirection_localized=").append(df.dayPart.windDirectionLocalized).append(", ")
                            .append("day_windgustspeed_value=").append(df.dayPart.windGustSpeedValue).append(", ")
                            .append("day_windgustdirection_degrees=").append(df.dayPart.windGustDegrees).append(", ")
                            .append("day_windgustdirection_localized=").append(df.dayPart.windGustDirectionLocalized).append(", ")
                            .append("day_rain_value=").append(df.dayPart.rainValue).append(", ")
                            .append("day_snow_value=").append(df.dayPart.snowValue).append(", ")
                            .append("day_hoursof_rain=").append(df.dayPart.hoursOfRain).append(", ")
                            .append("day_hoursof_snow=").append(df.dayPart.hoursOfSnow).append(", ")
                            .append("day_cloud_cover=").append(df.dayPart.cloudCover);
                }
                // The night block also starts with ", ", so when both parts exist the day fields
                // and the night fields are separated by a single comma.
                if (df.nightPart != null) {
                    sb.append(", ")
                            .append("night_rain_probability=").append(df.nightPart.rainProbability).append(", ")
                            .append("night_snow_probability=").append(df.nightPart.snowProbability).append(", ")
                            .append("night_windspeed_value=").append(df.nightPart.windSpeedValue).append(", ")
                            .append("night_winddirection_degrees=").append(df.nightPart.windDegrees).append(", ")
                            .append("night_winddirection_localized=").append(df.nightPart.windDirectionLocalized).append(", ")
                            .append("night_windgustspeed_value=").append(df.nightPart.windGustSpeedValue).append(", ")
                            .append("night_windgustdirection_degrees=").append(df.nightPart.windGustDegrees).append(", ")
                            .append("night_windgustdirection_localized=").append(df.nightPart.windGustDirectionLocalized).append(", ")
                            .append("night_rain_value=").append(df.nightPart.rainValue).append(", ")
                            .append("night_snow_value=").append(df.nightPart.snowValue).append(", ")
                            .append("night_hoursof_rain=").append(df.nightPart.hoursOfRain).append(", ")
                            .append("night_hoursof_snow=").append(df.nightPart.hoursOfSnow).append(", ")
                            .append("night_cloud_cover=").append(df.nightPart.cloudCover).append(", ")
                            .append("night_code_phrase=").append(df.nightPart.codePhrase).append(", ")
                            .append("night_short_phrase=").append(df.nightPart.shortPhrase).append(", ")
                            .append("night_long_phrase=").append(df.nightPart.longPhrase)
                            .append(";");
                } else {
                    sb.append(";");
                }
            } else {
                sb.append(";");
            }
            i += 1;
        }

        // "exist" is printed as a plain value like the other fields; it is a String, so it can be
        // empty, null or any text.
        sb.append("[aqi]: exist=").append(airQuality.exists).append(", ")
                .append("pm25=").append(airQuality.pm25).append(", ")
                .append("pm10=").append(airQuality.pm10).append(", ")
                .append("so2=").append(airQuality.so2).append(", ")
                .append("no2=").append(airQuality.no2).append(", ")
                .append("co=").append(airQuality.co).append(", ")
                .append("o3=").append(airQuality.o3).append(", ")
                .append("qlty=").append(airQuality.quality).append(";");
        // Suggestion labels shorten each field name, for example "cw_brf" for carWashBrief and
        // "trav_txt" for travelText.
        sb.append("[suggestion]: exist=").append(suggestion.exists).append(", ")
                .append("comf_brf=").append(suggestion.comfortBrief).append(", ")
                .append("comf_txt=").append(suggestion.comfortText).append(", ")
                .append("drsg_brf=").append(suggestion.dressingBrief).append(", ")
                .append("drsg_txt=").append(suggestion.dressingText).append(", ")
                .append("uv_brf=").append(suggestion.uvBrief).append(", ")
                .append("uv_txt=").append(suggestion.uvText).append(", ")
                .append("cw_brf=").append(suggestion.carWashBrief).append(", ")
                .append("cw_txt=").append(suggestion.carWashText).append(", ")
                .append("trav_brf=").append(suggestion.travelBrief).append(", ")
                .append("trav_txt=").append(suggestion.travelText).append(", ")
                .append("flu_brf=").append(suggestion.fluBrief).append(", ")
                .append("flu_txt=").append(suggestion.fluText).append(", ")
                .append("sport_brf=").append(suggestion.sportBrief).append(", ")
                .append("sport_txt=").append(suggestion.sportText).append(";");

        // Indexed loop instead of a for-each; the index j becomes the label, so the first entry
        // prints as "[hourly0]", with no space, unlike the "[forecast 0 ]" daily label.
        for (int j = 0; j < hourlyForecasts.size(); j++) {
            HourlyForecast hf = hourlyForecasts.get(j);
            sb.append("[hourly").append(j).append("]: date=").append(hf.date).append(", ")
                    .append("tmp=").append(hf.temperature).append(", ")
                    .append("pop=").append(hf.precipitationChance).append(", ")
                    .append("hum=").append(hf.humidity).append(", ")
                    .append("pres=").append(hf.pressure).append(", ")
                    .append("spd=").append(hf.windSpeed).append(", ")
                    .append("sc=").append(hf.windScale).append(", ")
                    .append("deg=").append(hf.windDegrees).append(", ")
                    .append("dir=").append(hf.windDirection).append(", ")
                    .append("code=").append(hf.code).append(", ")
                    .append("txt=").append(hf.text).append(", ")
                    .append("acc_code=").append(hf.accCode).append(", ")
                    .append("phrase=").append(hf.phrase).append(", ")
                    .append("realfeel_value=").append(hf.realFeelValue).append(", ")
                    .append("visibility_value=").append(hf.visibilityValue).append(", ")
                    .append("uvindex=").append(hf.uvIndex).append(", ")
                    .append("uvindex_text=").append(hf.uvIndexText).append(", ")
                    .append("rain_probability=").append(hf.rainProbability).append(", ")
                    .append("snow_probability=").append(hf.snowProbability).append(", ")
                    .append("rain_value=").append(hf.rainValue).append(", ")
                    .append("snow_value=").append(hf.snowValue).append(", ")
                    .append("dewpoint_value=").append(hf.dewpointValue).append(", ")
                    .append("windgustspeed_value=").append(hf.windGustSpeedValue).append(", ")
                    .append("windgustdirection_degrees=").append(hf.windGustDirectionDegrees).append(", ")
                    .append("windgustdirection_localized=").append(hf.windGustDirectionLocalized).append(", ")
                    .append("ceiling_value=").append(hf.ceilingValue).append(", ")
                    .append("cloud_cover=").append(hf.cloudCover).append(";");
        }
        return sb.toString();
    }

    /**
     * Plain field holder with no behaviour; reset and copyFrom handle its four fields one by one,
     * so a new field added here must also be added to both methods and to toString.
     */
    public static class Location2 {
        public String city;
        public String country;
        public String region;
        public String timeZone;
    }

    /**
     * Unit labels kept as free text next to the measured values elsewhere in the tree; nothing in
     * this class converts values between units.
     */
    public static class Units {
        public String temperature;
        public String distance;
        public String pressure;
        public String speed;
    }

    public static class Wind {
        public String chill;
        public String direction;
        public String speed;
    }

    /**
     * pcpn and feelsLike sit here together with humidity and pressure; reset, copyFrom and
     * toString all handle these six fields, the last printing feelsLike as "fl".
     */
    public static class Atmosphere {
        public String humidity;
        public String visibility;
        public String pressure;
        public String rising;
        public String pcpn;
        public String feelsLike;
    }

    public static class Astronomy {
        public String sunrise;
        public String sunset;
    }

    /**
     * The largest holder; reset and copyFrom handle its fields in three separate groups spread
     * through each method, so a new field here must be added to one of those groups in each method
     * and to toString.
     */
    public static class CurrentCondition {
        public String code;
        public String date;
        public String location;
        public String utc;
        public String temperature;
        public String text;
        public String accCode;
        public String phrase;
        public String logo;
        public String logoText;
        public String logoImage;
        public String alertText;
        public String realFeelValue;
        public String uvIndex;
        public String uvIndexText;
        public String pressureLocalizedText;
        public String pressureCode;
        public String dewpointValue;
        public String windGustValue;
        public String windGustUnit;
        public String cloudCover;
        public String ceilingValue;
        public String ceilingUnit;
        public String past24Value;
        public String headlineText;
    }

    /**
     * Unlike the top-level holders, dayPart and nightPart are not created here and stay null
     * unless a caller assigns them; toString checks each one before reading it. reset and copyFrom
     * never touch the fields of an entry, only the list that holds it.
     */
    public static class DailyForecast {
        public String date;
        public String sunRise;
        public String sunSet;
        public String high;
        public String low;
        public String day;
        public String code;
        public String text;
        public String codeNight;
        public String textNight;
        public String accCode;
        public String codePhrase;
        public String shortPhrase;
        public String longPhrase;
        public String realFeelMinValue;
        public String realFeelMaxValue;
        public String link;
        /**
         * May be null; when set, toString prints its thirteen fields with a "day_" prefix.
         */
        public DayPart dayPart;
        public NightPart nightPart;
    }

    /**
     * Shares its thirteen fields with NightPart, but the two are separate types, so code that
     * fills both must set the fields of each one on its own.
     */
    public static class DayPart {
        public String rainProbability;
        public String snowProbability;
        public String windSpeedValue;
        public String windDegrees;
        public String windDirectionLocalized;
        public String windGustSpeedValue;
        public String windGustDegrees;
        public String windGustDirectionLocalized;
        public String rainValue;
        public String snowValue;
        public String hoursOfRain;
        public String hoursOfSnow;
        public String cloudCover;
    }

    /**
     * Has the same fields as DayPart plus codePhrase, shortPhrase and longPhrase; toString prints
     * all sixteen with a "night_" prefix, the three phrase fields last.
     */
    public static class NightPart {
        public String rainProbability;
        public String snowProbability;
        public String windSpeedValue;
        public String windDegrees;
        public String windDirectionLocalized;
        public String windGustSpeedValue;
        public String windGustDegrees;
        public String windGustDirectionLocalized;
        public String rainValue;
        public String snowValue;
        public String hoursOfRain;
        public String hoursOfSnow;
        public String cloudCover;
        public String codePhrase;
        public String shortPhrase;
        public String longPhrase;
    }

    /**
     * exists is a String, not a boolean; reset sets it to "" and copyFrom copies whatever text the
     * source holds.
     */
    public static class AirQuality {
        public String exists;
        public String pm25;
        public String pm10;
        public String so2;
        public String no2;
        public String co;
        public String o3;
        public String quality;
    }

    /**
     * Seven topics, each with a Brief and a Text field; reset, copyFrom and toString all list the
     * fields in the same order as they are declared here.
     */
    public static class Suggestion {
        public String exists;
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
     * Stored only in the private hourly list; reset and copyFrom never modify an entry's fields,
     * and toString prints all twenty-seven of them for each entry.
     */
    public static class HourlyForecast {
        public String date;
        public String temperature;
        public String precipitationChance;
        public String humidity;
        public String pressure;
        public String windSpeed;
        public String windScale;
        public String windDegrees;
        public String windDirection;
        public String code;
        public String text;
        public String accCode;
        public String phrase;
        public String realFeelValue;
        public String visibilityValue;
        public String uvIndex;
        public String uvIndexText;
        public String rainProbability;
        public String snowProbability;
        public String rainValue;
        public String snowValue;
        public String dewpointValue;
        public String windGustSpeedValue;
        public String windGustDirectionDegrees;
        public String windGustDirectionLocalized;
        public String ceilingValue;
        public String cloudCover;
    }

    /**
     * Three text fields that reset blanks, copyFrom copies and toString prints in the "[link]"
     * section.
     */
    public static class Link {
        public String condition;
        public String suggestion;
        public String hourly;
    }
}
