/*
 * Converts parsed forecast-service data into the app's models: fillWeather copies a WeatherData
 * tree into the sections of a caller-supplied WeatherInfo, and fillPlace copies a PlaceInfo into a
 * CityInfo. Condition codes pass through toIconCode, with 3200 put in for missing codes.
 * Timestamps go through DateParser and are stored as epoch milliseconds. When the source reports
 * Fahrenheit, current, daily and hourly temperatures are rewritten to Celsius and the unit becomes
 * "C". Both fill methods mutate and return the object they were given.
 */
package com.bravimex.weather.core.service;

import android.text.TextUtils;

import com.bravimex.weather.core.model.CityInfo;
import com.bravimex.weather.core.model.WeatherInfo;
import com.bravimex.weather.core.service.forecast.DateParser;
import com.bravimex.weather.core.service.forecast.PlaceInfo;
import com.bravimex.weather.core.service.forecast.WeatherData;
import com.bravimex.weather.core.service.util.Logger2;

import java.util.Collections;
import java.util.Date;

public class InfoAdapter {
    /**
     * Fills weatherInfo section by section: condition, link, astronomy, atmosphere, location,
     * units, daily forecasts, air quality, suggestions and hourly forecasts. Forecasts and
     * hourlies are appended through addForecast and addHourly, and each list is sorted once its
     * loop ends. The unit check must come before both loops because they rely on the needConvert
     * flag it sets.
     */
    public static WeatherInfo fillWeather(WeatherInfo weatherInfo, WeatherData weatherData) {
        WeatherInfo.Condition condition = weatherInfo.getCondition();
        condition.temp = weatherData.condition.temperature;

        // A missing code becomes 3200, which toIconCode does not list, so the current condition
        // maps to icon 0 and the fallback further down is tried. A non-numeric code makes
        // Integer.valueOf throw NumberFormatException out of this method.
        String code = weatherData.condition.code;
        if (code == null || code.isEmpty()) {
            code = String.valueOf(3200);
        }
        int weatherCode = toIconCode(Integer.valueOf(code));
        condition.type = String.valueOf(weatherCode);

        if (!TextUtils.isEmpty(weatherData.condition.location)) {
            // The local and UTC times are each parsed to epoch milliseconds. If DateParser returns
            // null, lDate or sDate is simply not assigned here.
            Date d = DateParser.parse(weatherData.condition.location);

            if (d != null) {
                condition.lDate = String.valueOf(d.getTime());
            }
        }

        if (!TextUtils.isEmpty(weatherData.condition.utc)) {
            Date d = DateParser.parse(weatherData.condition.utc);
            if (d != null) {
                condition.sDate = String.valueOf(d.getTime());
            }
        }

        String acc_code = weatherData.condition.accCode;
        // Unlike the condition code, accCode is stored as text with no icon mapping. An empty or
        // null value is stored as the string "3200".
        if (acc_code == null || acc_code.isEmpty()) {
            acc_code = String.valueOf(3200);
        }
        condition.accCode = acc_code;

        condition.phrase = weatherData.condition.phrase;

        condition.logo = weatherData.condition.logo;
        condition.logoText = weatherData.condition.logoText;
        condition.logoImage = weatherData.condition.logoImage;

        condition.alertText = weatherData.condition.alertText;

        condition.uvIndex = weatherData.condition.uvIndex;

        condition.realfeelValue = weatherData.condition.realFeelValue;
        condition.uvIndexText = weatherData.condition.uvIndexText;
        condition.pressureLocalizedText = weatherData.condition.pressureLocalizedText;
        condition.pressureCode = weatherData.condition.pressureCode;
        condition.dewpointValue = weatherData.condition.dewpointValue;
        condition.windgustValue = weatherData.condition.windGustValue;
        condition.windgustUnit = weatherData.condition.windGustUnit;
        condition.cloudCover = weatherData.condition.cloudCover;
        condition.ceilingValue = weatherData.condition.ceilingValue;
        condition.ceilingUnit = weatherData.condition.ceilingUnit;
        condition.past24Value = weatherData.condition.past24Value;
        condition.headlineText = weatherData.condition.headlineText;
        condition.solarRadiation = weatherData.condition.headlineText;

        WeatherInfo.Link link = weatherInfo.getLink();
        link.condition = weatherData.link.condition;
        link.hourly = weatherData.link.hourly;
        link.suggestion = weatherData.link.suggestion;

        WeatherInfo.Astronomy astronomy = weatherInfo.getAstronomy();
        astronomy.sunrise = weatherData.astronomy.sunrise;
        astronomy.sunset = weatherData.astronomy.sunset;

        WeatherInfo.Atmosphere atmosphere = weatherInfo.getAtmosphere();
        atmosphere.windSpeed = weatherData.wind.speed;
        atmosphere.windDirection = weatherData.wind.direction;
        atmosphere.chill = weatherData.wind.chill;

        atmosphere.pressure = weatherData.atmosphere.pressure;
        atmosphere.visibility = weatherData.atmosphere.visibility;
        atmosphere.humidity = weatherData.atmosphere.humidity;
        // Runs pcpn through a Float round trip, so "0" is stored as "0.0". A null or unparsable
        // value is caught and stored as an empty string instead of aborting the fill.
        try {
            atmosphere.pcpn = String.valueOf(Float.valueOf(weatherData.atmosphere.pcpn));
        } catch (Exception e) {
            e.printStackTrace();
            atmosphere.pcpn = "";
        }
        atmosphere.feelsLike = weatherData.atmosphere.feelsLike;

        WeatherInfo.Location2 location = weatherInfo.getLocation();
        location.cityName = weatherData.location.city;
        location.geoLat = weatherData.latitude;
        location.geoLong = weatherData.longitude;
        location.timeZone = weatherData.location.timeZone;

        WeatherInfo.Units units = weatherInfo.getUnits();
        units.speed = weatherData.units.speed;
        units.pressure = weatherData.units.pressure;
        units.temperature = weatherData.units.temperature;
        // units.temperature is overwritten with "C" just below, before the loops run. needConvert
        // is then the only record that the source was Fahrenheit, and the daily and hourly loops
        // read it to convert their values too.
        boolean needConvert = false;

        if ("F".equals(units.temperature)) {
            needConvert = true;
            if (!TextUtils.isEmpty(condition.temp)) {
                // Requires a whole number: "72" becomes "22" through toCelsius, while a value such
                // as "72.5" throws NumberFormatException.
                int value = Integer.valueOf(condition.temp);
                condition.temp = String.valueOf(toCelsius(value));
            }
            units.temperature = "C";
        }
        units.distance = weatherData.units.distance;

        WeatherInfo.Forecast forecast;
        int size = weatherData.dailyForecastCount();
        for (int i = 0; i < size; i++) {
            WeatherData.DailyForecast f = weatherData.getDailyForecast(i);
            forecast = new WeatherInfo.Forecast();

            // Converts only when both bounds are present. The Celsius strings are written back
            // into the WeatherData entry itself, so the caller's source object also ends up in
            // Celsius.
            if (needConvert && !TextUtils.isEmpty(f.high) && !TextUtils.isEmpty(f.low)) {
                int high = Integer.valueOf(f.high);
                int low = Integer.valueOf(f.low);
                f.high = String.valueOf(toCelsius(high));
                f.low = String.valueOf(toCelsius(low));
            }
            forecast.high = f.high;
            forecast.low = f.low;

            // Same 3200 fallback as the current condition: an empty daily code becomes icon 0
            // rather than failing the parse.
            String daily_code = f.code;
            if (TextUtils.isEmpty(daily_code))
                daily_code = String.valueOf(3200);
            forecast.type = String.valueOf(toIconCode(Integer.valueOf(daily_code)));
            forecast.text = f.text;

            if (!TextUtils.isEmpty(f.date)) {
                // An empty or unparsable date leaves forecast.date unassigned here.
                Date d = DateParser.parse(f.date);
                if (d != null)
                    forecast.date = d.getTime();
            }

            String nightCode = f.codeNight;
            if (TextUtils.isEmpty(nightCode))
                nightCode = String.valueOf(3200);
            forecast.codeDay = String.valueOf(toIconCode(Integer.valueOf(nightCode)));
            forecast.textDay = f.textNight;

            String daily_accCode = f.accCode;
            if (daily_accCode == null || daily_accCode.isEmpty()) {
                daily_accCode = String.valueOf(3200);
            }
            forecast.accCode = daily_accCode;
            forecast.codePhrase = f.codePhrase;
            forecast.shortPhrase = f.shortPhrase;
            forecast.longPhrase = f.longPhrase;

            forecast.pop = f.sunRise;
            forecast.moonrise = f.sunSet;

            forecast.moonset = f.realFeelMinValue;
            forecast.moonPhase = f.realFeelMaxValue;

            forecast.link = f.link;

            // Day-part and night-part objects are built only when the source has that part, so
            // details and extras are not assigned here for days that lack them.
            if (f.dayPart != null) {
                forecast.details = new WeatherInfo.ForecastDetails();
                forecast.details.sunrise = f.dayPart.rainProbability;
                forecast.details.sunset = f.dayPart.snowProbability;

                forecast.details.moonrise = f.dayPart.windSpeedValue;
                forecast.details.moonset = f.dayPart.windDegrees;
                forecast.details.moonPhase = f.dayPart.windDirectionLocalized;

                forecast.details.windSpeedMax = f.dayPart.windGustSpeedValue;
                forecast.details.windSpeedMin = f.dayPart.windGustDegrees;

                forecast.details.humidityMax = f.dayPart.windGustDirectionLocalized;
                forecast.details.humidityMin = f.dayPart.rainValue;

                forecast.details.precipChance = f.dayPart.snowValue;
                forecast.details.cloudTotal = f.dayPart.hoursOfRain;

                forecast.details.visibilityMax = f.dayPart.hoursOfSnow;
                forecast.details.visibilityMin = f.dayPart.cloudCover;
            }

            if (f.nightPart != null) {
                forecast.extras = new WeatherInfo.ForecastExtras();

                forecast.extras.pressureMax = f.nightPart.rainProbability;
                forecast.extras.pressureMin = f.nightPart.snowProbability;

                forecast.extras.dewMax = f.nightPart.windSpeedValue;
                forecast.extras.dewMin = f.nightPart.windDegrees;

                forecast.extras.tempFeel = f.nightPart.windDirectionLocalized;
                forecast.extras.tempFeelMin = f.nightPart.windGustSpeedValue;

                forecast.extras.uvMax = f.nightPart.windGustDegrees;
                forecast.extras.uvMin = f.nightPart.windGustDirectionLocalized;

                forecast.extras.aqiMax = f.nightPart.rainValue;
                forecast.extras.aqiMin = f.nightPart.snowValue;

                forecast.extras.pollenMax = f.nightPart.hoursOfRain;
                forecast.extras.pollenMin = f.nightPart.hoursOfSnow;

                forecast.extras.ozoneMax = f.nightPart.cloudCover;
                forecast.extras.ozoneMin = f.nightPart.codePhrase;

                forecast.extras.sunHoursMax = f.nightPart.shortPhrase;
                forecast.extras.sunHoursMin = f.nightPart.longPhrase;
            }

            weatherInfo.addForecast(forecast);
        }


        // Sorting depends on WeatherInfo.Forecast being Comparable. The fallback below reads index
        // 0 of the source WeatherData list, not this sorted list.
        Collections.sort(weatherInfo.getForecasts());


        if (weatherCode == 0) { // no icon for the current condition code, fall back to the first daily forecast
            // Uses the first source day's raw code and skips it when empty. If that day is also
            // empty or unmapped, condition.type stays "0".
            if (size > 0) {
                WeatherData.DailyForecast f = weatherData.getDailyForecast(0);
                if (!TextUtils.isEmpty(f.code))
                    condition.type = String.valueOf(toIconCode(Integer.valueOf(f.code)));
            }
        }

        WeatherInfo.AirQuality aqi = weatherInfo.getAirQuality();
        // exists is parsed as an integer when present and set to -1 when null or empty, so -1
        // marks a missing value. A non-numeric value throws NumberFormatException.
        if (!TextUtils.isEmpty(weatherData.airQuality.exists)) {
            aqi.exists = Integer.valueOf(weatherData.airQuality.exists);
        } else {
            aqi.exists = -1;
        }
        aqi.pm25 = weatherData.airQuality.pm25;
        aqi.pm10 = weatherData.airQuality.pm10;
        aqi.so2 = weatherData.airQuality.so2;
        aqi.no2 = weatherData.airQuality.no2;
        aqi.co = weatherData.airQuality.co;
        aqi.o3 = weatherData.airQuality.o3;
        aqi.quality = weatherData.airQuality.quality;

        WeatherInfo.Suggestion suggestion = weatherInfo.getSuggestion();
        // Same rule as air quality: -1 when the suggestion flag is absent, otherwise its integer
        // value.
        if (!TextUtils.isEmpty(weatherData.suggestion.exists)) {
            suggestion.exists = Integer.valueOf(weatherData.suggestion.exists);
        } else {
            suggestion.exists = -1;
        }
        suggestion.comfortBrief = weatherData.suggestion.comfortBrief;
        suggestion.comfortText = weatherData.suggestion.comfortText;
        suggestion.dressingBrief = weatherData.suggestion.dressingBrief;
        suggestion.dressingText = weatherData.suggestion.dressingText;
        suggestion.uvBrief = weatherData.suggestion.uvBrief;
        suggestion.uvText = weatherData.suggestion.uvText;
        suggestion.carWashBrief = weatherData.suggestion.carWashBrief;
        suggestion.carWashText = weatherData.suggestion.carWashText;
        suggestion.travelBrief = weatherData.suggestion.travelBrief;
        suggestion.travelText = weatherData.suggestion.travelText;
        suggestion.fluBrief = weatherData.suggestion.fluBrief;
        suggestion.fluText = weatherData.suggestion.fluText;
        suggestion.sportBrief = weatherData.suggestion.sportBrief;
        suggestion.sportText = weatherData.suggestion.sportText;

        size = weatherData.hourlyForecastCount();
        for (int i = 0; i < size; i++) {
            WeatherData.HourlyForecast h = weatherData.getHourlyForecast(i);
            WeatherInfo.Hourly hourly = new WeatherInfo.Hourly();

            // Converts only when the hourly temperature is present and writes the Celsius value
            // back into the source entry, as the daily loop does.
            if (needConvert && !TextUtils.isEmpty(h.temperature)) {
                int temp = Integer.valueOf(h.temperature);
                h.temperature = String.valueOf(toCelsius(temp));
            }
            hourly.temperature = h.temperature;
            if (!TextUtils.isEmpty(h.date)) {

                Date d = DateParser.parse(h.date);
                if (d != null) {
                    hourly.date = d.getTime();
                }
            }
            hourly.pop = h.precipitationChance;
            hourly.humidity = h.humidity;
            hourly.pressure = h.pressure;
            hourly.windSpeed = h.windSpeed;
            hourly.windScale = h.windScale;
            hourly.windDegree = h.windDegrees;
            hourly.windDirection = h.windDirection;

            // An empty hourly code falls back to 3200 and so to icon 0.
            String hourly_code = h.code;
            if (TextUtils.isEmpty(hourly_code))
                hourly_code = String.valueOf(3200);

            hourly.code = String.valueOf(toIconCode(Integer.valueOf(hourly_code)));
            hourly.text = h.text;

            String hourly_accCode = h.accCode;
            if (hourly_accCode == null || hourly_accCode.isEmpty()) {
                hourly_accCode = String.valueOf(3200);
            }
            hourly.visibility = hourly_accCode;

            hourly.uvIndex = h.phrase;

            hourly.cloudCover = h.realFeelValue;
            hourly.dewPoint = h.visibilityValue;
            hourly.feelsLike = h.uvIndex;
            hourly.apparentTemp = h.uvIndexText;
            hourly.windGust = h.rainProbability;
            hourly.snowfall = h.snowProbability;
            hourly.rainfall = h.rainValue;
            hourly.precipAmount = h.snowValue;
            hourly.sunAngle = h.dewpointValue;
            hourly.moonPhase = h.windGustSpeedValue;
            hourly.ozone = h.windGustDirectionDegrees;
            hourly.aqi = h.windGustDirectionLocalized;
            hourly.notes = h.ceilingValue;
            hourly.label = h.cloudCover;

            weatherInfo.addHourly(hourly);
        }

        // Sorted after all entries are added, which relies on WeatherInfo.Hourly being Comparable.
        Collections.sort(weatherInfo.getHourlies());

        return weatherInfo;
    }

    /**
     * Integer arithmetic truncates toward zero: 72 gives (40 * 5) / 9 = 200 / 9 = 22, and 0 gives
     * -160 / 9 = -17.
     */
    private static int toCelsius(int fahrenheit) {
        return ((fahrenheit - 32) * 5 / 9);
    }

    // maps a Yahoo weather condition code to the app's icon code, 0 when there is none
    public static int toIconCode(int code) {
        int iconCode = 0;
        // Several source codes share one icon; for example, 4, 37, 38 and 39 all give 10. Every
        // code from 0 to 47 maps to a non-zero icon, so anything outside that range, including the
        // 3200 fallback, returns 0.
        switch (code) {
            case 0:
                iconCode = 1;
                break;
            case 1:
                iconCode = 2;
                break;
            case 2:
                iconCode = 3;
                break;
            case 3:
                iconCode = 11;
                break;
            case 4:
            case 37:
            case 38:
            case 39:
                iconCode = 10;
                break;
            case 5:
            case 6:
            case 7:
            case 18:
                iconCode = 12;
                break;
            case 8:
            case 9:
                iconCode = 5;
                break;
            case 10:
            case 12:
                iconCode = 6;
                break;
            case 11:
            case 40:
                iconCode = 8;
                break;
            case 13:
            case 14:
            case 42:
            case 46:
                iconCode = 17;
                break;
            case 15:
            case 16:
                iconCode = 15;
                break;
            case 17:
                iconCode = 19;
                break;
            case 19:
                iconCode = 20;
                break;
            case 20:
                iconCode = 21;
                break;
            case 21:
            case 22:
                iconCode = 22;
                break;
            case 23:
            case 24:
                iconCode = 4;
                break;
            case 25:
            case 32:
            case 34:
            case 36:
                iconCode = 23;
                break;
            case 26:
            case 28:
            case 30:
            case 44:
                iconCode = 25;
                break;
            case 27:
            case 29:
                iconCode = 26;
                break;
            case 31:
            case 33:
                iconCode = 24;
                break;
            case 35:
                iconCode = 13;
                break;
            case 41:
            case 43:
                iconCode = 16;
                break;
            case 45:
            case 47:
                iconCode = 9;
                break;
            default:
                iconCode = 0;
                break;
        }

        return iconCode;
    }

    /**
     * Copies identifiers, names, admin levels, coordinates and time zone into cInfo and returns
     * it. place.country and admin1 to admin3 are dereferenced directly, so each must be non-null
     * or a NullPointerException is thrown.
     */
    public static CityInfo fillPlace(CityInfo cInfo, PlaceInfo place) {
        Logger2.log("InfoAdapter", "yahooPlaceInfo: " + place.toString());
        cInfo.setCityId(place.woeid);
        cInfo.setName(place.name);
        cInfo.setCountry(place.country.name);

        cInfo.setCountryId(place.country.woeid);
        cInfo.setCountryCode(place.country.code);
        cInfo.setAdmin1(place.admin1.name);
        cInfo.setAdmin1Id(place.admin1.woeid);
        cInfo.setAdmin2(place.admin2.name);
        cInfo.setAdmin2Id(place.admin2.woeid);
        cInfo.setAdmin3(place.admin3.name);
        cInfo.setAdmin3Id(place.admin3.woeid);
        cInfo.setLatitude(place.latitude);
        cInfo.setLongitude(place.longitude);
        cInfo.setTimezone(place.timeZone);
        return cInfo;
    }
}
