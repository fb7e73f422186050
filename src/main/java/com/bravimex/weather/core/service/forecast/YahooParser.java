/*
 * Turns weather XML and place-search XML into lists of WeatherData and PlaceInfo, reading each
 * document in one forward pass with an Android pull parser. Each method keeps one reusable
 * accumulator record. The accumulator is reset when its enclosing element opens, filled from the
 * attributes and text of the child elements, and copied into a new list entry when that element
 * closes. Daily and hourly forecast entries are built the same way one level down: each gathers
 * its nested elements and is handed to the weather accumulator when its own end tag arrives. A
 * code element in either document is treated as an error reply and raises a CodedAccessError.
 */
package com.bravimex.weather.core.service.forecast;

import android.text.TextUtils;
import android.util.Xml;

import com.bravimex.weather.core.service.util.Logger2;
import com.bravimex.weather.core.service.error.CodedAccessError;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds no state: both parsers are static and keep all working state in locals, so separate calls
 * share nothing.
 */
public class YahooParser {

    /**
     * Nothing needs an instance, since both parsing methods are static.
     */
    public YahooParser() {
    }

    /**
     * Returns one WeatherData for each channel element whose location has a non-empty country, in
     * document order. I/O errors, XML errors and the CodedAccessError from a code element
     * propagate to the caller. The try below has only a finally, so on failure the list gathered
     * so far is logged but not returned.
     */
    public static ArrayList<WeatherData> parseWeather(Reader reader) throws IOException, XmlPullParserException {
        ArrayList<WeatherData> weatherInfoList = new ArrayList<>();
        // Scratch record for the channel currently being read. It is never added to the list
        // itself, only copied, so it can be reset and refilled for the next channel.
        WeatherData weatherInfoRoot = new WeatherData();
        // Entries under construction, with null meaning that no entry of that kind is open. Each
        // is set back to null after it is handed over, so the end-tag branches can tell whether
        // there is anything to add.
        WeatherData.DailyForecast dailyForecast = null;
        WeatherData.HourlyForecast hourForecast = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(reader);

            // Each iteration handles the current event and then calls next(). When a branch calls
            // nextText, the parser is left on that element's end tag, so the loop's next() steps
            // past it and the switch never sees that end tag. Only code, lat and long are read
            // this way. The end tags that matter below (channel, forecast, hourly) are never
            // consumed like this.
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        String tagName = parser.getName();
                        // A code element marks an error response, and its text becomes the error
                        // code. Empty text gives -1000 and the text 42 gives 42. Non-numeric or
                        // padded text makes Integer.valueOf throw NumberFormatException instead.
                        // The method does not declare CodedAccessError, so it must be an unchecked
                        // type.
                        if ("code".equals(tagName)) {
                            String val = parser.nextText();
                            int code = TextUtils.isEmpty(val) ? -1000 : Integer.valueOf(val);
                            Logger2.e("YahooParser", "parse weather xml error, authentication error!!!");
                            throw new CodedAccessError(code, "authentication error");
                        } else if ("channel".equals(tagName)) {
                            // Start of a channel: the accumulator is reset before this channel's
                            // children write into it.
                            weatherInfoRoot.reset();
                        } else if ("location".equals(tagName)) {
                            // getAttributeValue returns null for an attribute that is absent. An
                            // element that lacks an attribute therefore sets the matching field to
                            // null instead of leaving an earlier value in place. This holds for
                            // every attribute read in both methods.
                            weatherInfoRoot.location.country = parser.getAttributeValue(null, "country");
                            weatherInfoRoot.location.region = parser.getAttributeValue(null, "region");
                            weatherInfoRoot.location.city = parser.getAttributeValue(null, "city");
                        } else if ("units".equals(tagName)) {
                            weatherInfoRoot.units.speed = parser.getAttributeValue(null, "speed");
                            weatherInfoRoot.units.pressure = parser.getAttributeValue(null, "pressure");
                            weatherInfoRoot.units.distance = parser.getAttributeValue(null, "distance");
                            weatherInfoRoot.units.temperature = parser.getAttributeValue(null, "temperature");
                        } else if ("wind".equals(tagName)) {
                            weatherInfoRoot.wind.speed = parser.getAttributeValue(null, "speed");
                            weatherInfoRoot.wind.direction = parser.getAttributeValue(null, "direction");
                            weatherInfoRoot.wind.chill = parser.getAttributeValue(null, "chill");
                        } else if ("atmosphere".equals(tagName)) {
                            weatherInfoRoot.atmosphere.pressure = parser.getAttributeValue(null, "pressure");
                            weatherInfoRoot.atmosphere.rising = parser.getAttributeValue(null, "rising");
                            weatherInfoRoot.atmosphere.visibility = parser.getAttributeValue(null, "visibility");
                            weatherInfoRoot.atmosphere.humidity = parser.getAttributeValue(null, "humidity");
                            weatherInfoRoot.atmosphere.pcpn = parser.getAttributeValue(null, "pcpn");
                            // The feels-like value comes from the attribute named fl.
                            weatherInfoRoot.atmosphere.feelsLike = parser.getAttributeValue(null, "fl");
                        } else if ("astronomy".equals(tagName)) {
                            weatherInfoRoot.astronomy.sunset = parser.getAttributeValue(null, "sunset");
                            weatherInfoRoot.astronomy.sunrise = parser.getAttributeValue(null, "sunrise");
                        } else if ("condition".equals(tagName)) {
                            // The mobileLink attribute of condition is stored as link.condition,
                            // in the same link group as the links taken from suggestion and
                            // hourly_forecast.
                            weatherInfoRoot.condition.date = parser.getAttributeValue(null, "date");
                            weatherInfoRoot.condition.temperature = parser.getAttributeValue(null, "temp");
                            weatherInfoRoot.condition.code = parser.getAttributeValue(null, "code");
                            weatherInfoRoot.condition.text = parser.getAttributeValue(null, "text");
                            weatherInfoRoot.condition.location = parser.getAttributeValue(null, "loc");
                            weatherInfoRoot.condition.utc = parser.getAttributeValue(null, "utc");
                            weatherInfoRoot.condition.accCode = parser.getAttributeValue(null, "weatherIcon");
                            weatherInfoRoot.condition.phrase = parser.getAttributeValue(null, "weatherText");
                            weatherInfoRoot.condition.logo = parser.getAttributeValue(null, "logoLink");
                            weatherInfoRoot.condition.logoText = parser.getAttributeValue(null, "logoText");
                            weatherInfoRoot.condition.logoImage = parser.getAttributeValue(null, "logoPic");
                            weatherInfoRoot.condition.alertText = parser.getAttributeValue(null, "alertText");
                            weatherInfoRoot.link.condition = parser.getAttributeValue(null, "mobileLink");
                        } else if ("condition_weather".equals(tagName)) {
                            // condition_weather fills condition fields that the condition element
                            // never writes, so the two elements can arrive in either order without
                            // overwriting each other.
                            weatherInfoRoot.condition.realFeelValue = parser.getAttributeValue(null, "realFeelValue");
                            weatherInfoRoot.condition.uvIndex = parser.getAttributeValue(null, "uVIndex");
                            weatherInfoRoot.condition.uvIndexText = parser.getAttributeValue(null, "uVIndexText");
                            weatherInfoRoot.condition.pressureLocalizedText = parser.getAttributeValue(null, "pressureLocalizedText");
                            weatherInfoRoot.condition.pressureCode = parser.getAttributeValue(null, "pressureCode");
                            weatherInfoRoot.condition.dewpointValue = parser.getAttributeValue(null, "dewPointValue");
                            weatherInfoRoot.condition.windGustValue = parser.getAttributeValue(null, "windGustValue");
                            weatherInfoRoot.condition.windGustUnit = parser.getAttributeValue(null, "windGustUnit");
                            weatherInfoRoot.condition.cloudCover = parser.getAttributeValue(null, "cloudCover");
                            weatherInfoRoot.condition.ceilingValue = parser.getAttributeValue(null, "ceilingValue");
                            weatherInfoRoot.condition.ceilingUnit = parser.getAttributeValue(null, "ceilingUnit");
                            weatherInfoRoot.condition.past24Value = parser.getAttributeValue(null, "past24Value");
                            weatherInfoRoot.condition.headlineText = parser.getAttributeValue(null, "headlineText");
                        } else if ("lat".equals(tagName)) {
                            // lat and long are text elements. nextText returns their text and
                            // leaves the parser on the matching end tag.
                            weatherInfoRoot.latitude = parser.nextText();
                        } else if ("long".equals(tagName)) {
                            weatherInfoRoot.longitude = parser.nextText();
                        } else if ("forecast".equals(tagName)) {
                            // Whichever of forecast, forecast_day and forecast_night comes first
                            // in an entry creates the object, and the others add to it. For
                            // example, forecast opens and fills the day summary, then forecast_day
                            // and forecast_night fill dayPart and nightPart on the same object,
                            // and the forecast end tag commits it.
                            if (dailyForecast == null) {
                                dailyForecast = new WeatherData.DailyForecast();
                            }
                            dailyForecast.date = parser.getAttributeValue(null, "date");
                            dailyForecast.code = parser.getAttributeValue(null, "code");
                            dailyForecast.text = parser.getAttributeValue(null, "text");
                            dailyForecast.high = parser.getAttributeValue(null, "high");
                            dailyForecast.low = parser.getAttributeValue(null, "low");
                            dailyForecast.day = parser.getAttributeValue(null, "day");
                            dailyForecast.codeNight = parser.getAttributeValue(null, "code_n");
                            dailyForecast.textNight = parser.getAttributeValue(null, "txt_n");
                            dailyForecast.accCode = parser.getAttributeValue(null, "icon");
                            dailyForecast.codePhrase = parser.getAttributeValue(null, "iconPhrase");
                            dailyForecast.shortPhrase = parser.getAttributeValue(null, "shortPhrase");
                            dailyForecast.longPhrase = parser.getAttributeValue(null, "longPhrase");
                            dailyForecast.link = parser.getAttributeValue(null, "mobileLink");
                            dailyForecast.sunRise = parser.getAttributeValue(null, "sunRise");
                            dailyForecast.sunSet = parser.getAttributeValue(null, "sunSet");
                            dailyForecast.realFeelMinValue = parser.getAttributeValue(null, "realFeelMinValue");
                            dailyForecast.realFeelMaxValue = parser.getAttributeValue(null, "realFeelMaxValue");
                        } else if ("forecast_day".equals(tagName)) {
                            if (dailyForecast == null) {
                                dailyForecast = new WeatherData.DailyForecast();
                            }
                            // A new DayPart replaces any earlier one, so a second forecast_day
                            // inside the same entry discards the values of the first.
                            dailyForecast.dayPart = new WeatherData.DayPart();
                            dailyForecast.dayPart.rainProbability = parser.getAttributeValue(null, "rainProbability");
                            dailyForecast.dayPart.snowProbability = parser.getAttributeValue(null, "snowProbability");
                            dailyForecast.dayPart.windSpeedValue = parser.getAttributeValue(null, "windSpeedValue");
                            dailyForecast.dayPart.windDegrees = parser.getAttributeValue(null, "windDirectionDegrees");
                            dailyForecast.dayPart.windDirectionLocalized = parser.getAttributeValue(null, "windDirectionLocalized");
                            dailyForecast.dayPart.windGustSpeedValue = parser.getAttributeValue(null, "windGustSpeedValue");
                            dailyForecast.dayPart.windGustDegrees = parser.getAttributeValue(null, "windGustDirectionDegrees");
                            dailyForecast.dayPart.windGustDirectionLocalized = parser.getAttributeValue(null, "windGustDirectionLocalized");
                            dailyForecast.dayPart.rainValue = parser.getAttributeValue(null, "rainValue");
                            dailyForecast.dayPart.snowValue = parser.getAttributeValue(null, "snowValue");
                            dailyForecast.dayPart.hoursOfRain = parser.getAttributeValue(null, "hoursOfRain");
                            dailyForecast.dayPart.hoursOfSnow = parser.getAttributeValue(null, "hoursOfSnow");
                            dailyForecast.dayPart.cloudCover = parser.getAttributeValue(null, "cloudCover");
                        } else if ("forecast_night".equals(tagName)) {
                            if (dailyForecast == null) {
                                dailyForecast = new WeatherData.DailyForecast();
                            }
                            // The night half follows the same rule: a new NightPart replaces any
                            // earlier one, so only the last forecast_night in an entry is kept.
                            dailyForecast.nightPart = new WeatherData.NightPart();
                            dailyForecast.nightPart.rainProbability = parser.getAttributeValue(null, "rainProbability");
                            dailyForecast.nightPart.snowProbability = parser.getAttributeValue(null, "snowProbability");
                            dailyForecast.nightPart.windSpeedValue = parser.getAttributeValue(null, "windSpeedValue");
                            dailyForecast.nightPart.windDegrees = parser.getAttributeValue(null, "windDirectionDegrees");
                            dailyForecast.nightPart.windDirectionLocalized = parser.getAttributeValue(null, "windDirectionLocalized");
                            dailyForecast.nightPart.windGustSpeedValue = parser.getAttributeValue(null, "windGustSpeedValue");
                            dailyForecast.nightPart.windGustDegrees = parser.getAttributeValue(null, "windGustDirectionDegrees");
                            dailyForecast.nightPart.windGustDirectionLocalized = parser.getAttributeValue(null, "windGustDirectionLocalized");
                            dailyForecast.nightPart.rainValue = parser.getAttributeValue(null, "rainValue");
                            dailyForecast.nightPart.snowValue = parser.getAttributeValue(null, "snowValue");
                            dailyForecast.nightPart.hoursOfRain = parser.getAttributeValue(null, "hoursOfRain");
                            dailyForecast.nightPart.hoursOfSnow = parser.getAttributeValue(null, "hoursOfSnow");
                            dailyForecast.nightPart.cloudCover = parser.getAttributeValue(null, "cloudCover");
                            dailyForecast.nightPart.codePhrase = parser.getAttributeValue(null, "iconPhrase");
                            dailyForecast.nightPart.shortPhrase = parser.getAttributeValue(null, "shortPhrase");
                            dailyForecast.nightPart.longPhrase = parser.getAttributeValue(null, "longPhrase");
                        } else if ("aqi".equals(tagName)) {
                            // Air-quality readings are stored as the raw attribute strings,
                            // including the existence flag from aqi_exist.
                            weatherInfoRoot.airQuality.exists = parser.getAttributeValue(null, "aqi_exist");
                            weatherInfoRoot.airQuality.pm25 = parser.getAttributeValue(null, "pm25");
                            weatherInfoRoot.airQuality.pm10 = parser.getAttributeValue(null, "pm10");
                            weatherInfoRoot.airQuality.so2 = parser.getAttributeValue(null, "so2");
                            weatherInfoRoot.airQuality.no2 = parser.getAttributeValue(null, "no2");
                            weatherInfoRoot.airQuality.co = parser.getAttributeValue(null, "co");
                            weatherInfoRoot.airQuality.o3 = parser.getAttributeValue(null, "o3");
                            weatherInfoRoot.airQuality.quality = parser.getAttributeValue(null, "qlty");
                        } else if ("suggestion".equals(tagName)) {
                            // suggestion carries only the existence flag and a link. The advice
                            // items come from the comf, drsg, uv, cw, trav, flu and sport elements
                            // below, each giving a brief (brf) and a text (txt).
                            weatherInfoRoot.suggestion.exists = parser.getAttributeValue(null, "suggestion_exist");
                            weatherInfoRoot.link.suggestion = parser.getAttributeValue(null, "mobileLink");
                        } else if ("comf".equals(tagName)) {
                            weatherInfoRoot.suggestion.comfortBrief = parser.getAttributeValue(null, "brf");
                            weatherInfoRoot.suggestion.comfortText = parser.getAttributeValue(null, "txt");
                        } else if ("drsg".equals(tagName)) {
                            weatherInfoRoot.suggestion.dressingBrief = parser.getAttributeValue(null, "brf");
                            weatherInfoRoot.suggestion.dressingText = parser.getAttributeValue(null, "txt");
                        } else if ("uv".equals(tagName)) {
                            weatherInfoRoot.suggestion.uvBrief = parser.getAttributeValue(null, "brf");
                            weatherInfoRoot.suggestion.uvText = parser.getAttributeValue(null, "txt");
                        } else if ("cw".equals(tagName)) {
                            weatherInfoRoot.suggestion.carWashBrief = parser.getAttributeValue(null, "brf");
                            weatherInfoRoot.suggestion.carWashText = parser.getAttributeValue(null, "txt");
                        } else if ("trav".equals(tagName)) {
                            weatherInfoRoot.suggestion.travelBrief = parser.getAttributeValue(null, "brf");
                            weatherInfoRoot.suggestion.travelText = parser.getAttributeValue(null, "txt");
                        } else if ("flu".equals(tagName)) {
                            weatherInfoRoot.suggestion.fluBrief = parser.getAttributeValue(null, "brf");
                            weatherInfoRoot.suggestion.fluText = parser.getAttributeValue(null, "txt");
                        } else if ("sport".equals(tagName)) {
                            weatherInfoRoot.suggestion.sportBrief = parser.getAttributeValue(null, "brf");
                            weatherInfoRoot.suggestion.sportText = parser.getAttributeValue(null, "txt");
                        } else if ("hourly".equals(tagName)) {
                            // Same lazy pattern as the daily entries: hourly, hour_wind and
                            // hour_weather share one HourlyForecast, which is committed when the
                            // hourly end tag arrives.
                            if (hourForecast == null) {
                                hourForecast = new WeatherData.HourlyForecast();
                            }
                            hourForecast.date = parser.getAttributeValue(null, "date");
                            hourForecast.temperature = parser.getAttributeValue(null, "tmp");
                            hourForecast.precipitationChance = parser.getAttributeValue(null, "pop");
                            hourForecast.humidity = parser.getAttributeValue(null, "hum");
                            hourForecast.pressure = parser.getAttributeValue(null, "pres");
                            hourForecast.code = parser.getAttributeValue(null, "code");
                            hourForecast.text = parser.getAttributeValue(null, "txt");
                            hourForecast.accCode = parser.getAttributeValue(null, "weatherIcon");
                            hourForecast.phrase = parser.getAttributeValue(null, "iconPhrase");
                        } else if ("hour_wind".equals(tagName)) {
                            if (hourForecast == null) {
                                hourForecast = new WeatherData.HourlyForecast();
                            }
                            hourForecast.windSpeed = parser.getAttributeValue(null, "spd");
                            hourForecast.windScale = parser.getAttributeValue(null, "sc");
                            hourForecast.windDegrees = parser.getAttributeValue(null, "deg");
                            hourForecast.windDirection = parser.getAttributeValue(null, "dir");
                        } else if ("hour_weather".equals(tagName)) {
                            if (hourForecast == null) {
                                hourForecast = new WeatherData.HourlyForecast();
                            }
                            hourForecast.realFeelValue = parser.getAttributeValue(null, "realFeelValue");
                            hourForecast.visibilityValue = parser.getAttributeValue(null, "visibilityValue");
                            hourForecast.uvIndex = parser.getAttributeValue(null, "uVIndex");
                            hourForecast.uvIndexText = parser.getAttributeValue(null, "uVIndexText");
                            hourForecast.rainProbability = parser.getAttributeValue(null, "rainProbability");
                            hourForecast.snowProbability = parser.getAttributeValue(null, "snowProbability");
                            hourForecast.rainValue = parser.getAttributeValue(null, "rainValue");
                            hourForecast.snowValue = parser.getAttributeValue(null, "snowValue");
                            hourForecast.dewpointValue = parser.getAttributeValue(null, "dewPointValue");
                            hourForecast.windGustSpeedValue = parser.getAttributeValue(null, "windGustSpeedValue");
                            hourForecast.windGustDirectionDegrees = parser.getAttributeValue(null, "windGustDirectionDegrees");
                            hourForecast.windGustDirectionLocalized = parser.getAttributeValue(null, "windGustDirectionLocalized");
                            hourForecast.ceilingValue = parser.getAttributeValue(null, "ceilingValue");
                            hourForecast.cloudCover = parser.getAttributeValue(null, "cloudCover");
                        } else if ("hourly_forecast".equals(tagName)) {
                            // hourly_forecast is a different element from hourly. It supplies only
                            // the link and never opens or commits an entry.
                            weatherInfoRoot.link.hourly = parser.getAttributeValue(null, "mobileLink");
                        }
                        break;
                    }

                    case XmlPullParser.END_TAG: {
                        String tagName = parser.getName();
                        if ("channel".equals(tagName)) {
                            // A channel becomes a result only when its location gave a non-empty
                            // country. A channel with no location element, or with a missing or
                            // empty country attribute, is dropped. A fresh copy is stored rather
                            // than the accumulator, which the next channel start resets.
                            if (!TextUtils.isEmpty(weatherInfoRoot.location.country)) {
                                WeatherData info = new WeatherData();
                                info.copyFrom(weatherInfoRoot);
                                weatherInfoList.add(info);
                            }
                        } else if ("forecast".equals(tagName)) {
                            // The entry is handed to the accumulator and the reference is dropped,
                            // so the next forecast start creates a new object instead of
                            // overwriting the one just added. The null check covers an end tag
                            // with no entry open.
                            if (dailyForecast != null) {
                                weatherInfoRoot.addDailyForecast(dailyForecast);
                                dailyForecast = null;
                            }
                        } else if ("hourly".equals(tagName)) {
                            if (hourForecast != null) {
                                weatherInfoRoot.addHourlyForecast(hourForecast);
                                hourForecast = null;
                            }
                        }
                        break;
                    }
                }
            }
        } finally {
            // Runs on both success and failure, logging what was collected before any exception
            // propagates.
            Logger2.i("YahooParser", "==*yahooWeatherInfo*==: " + weatherInfoList.toString());
        }
        return weatherInfoList;
    }

    /**
     * Returns one PlaceInfo for each place element with a non-empty woeid, in document order. The
     * place fields come from text elements, whose attributes are read before their text.
     */
    public static ArrayList<PlaceInfo> parsePlaces(Reader reader) throws IOException, XmlPullParserException {
        ArrayList<PlaceInfo> placeInfoList = new ArrayList<>();
        // Scratch record that is cleared at each place start and copied at each place end.
        // PlaceInfo.copyFrom gives each copy its own nested holders, so later clears do not change
        // the entries already stored.
        PlaceInfo placeInfoRoot = new PlaceInfo();
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(reader);
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        String tagName = parser.getName();
                        // Reads the error code as in parseWeather, with -1000 for empty text. The
                        // catch below takes every Exception, so a NumberFormatException from bad
                        // text ends up there, and so does the CodedAccessError if its type is an
                        // Exception.
                        if ("code".equals(tagName)) {
                            String val = parser.nextText();
                            int code = TextUtils.isEmpty(val) ? -1000 : Integer.valueOf(val);
                            Logger2.e("YahooParser", "parse city xml error, authentication error!!!");
                            throw new CodedAccessError(code, "authentication error");
                        } else if ("query".equals(tagName)) {
                            // Only the literal count "0" ends parsing early, returning the empty
                            // list. A missing attribute (null) or any other value lets parsing
                            // continue. The early return skips the final logging loop, which would
                            // log nothing for an empty list anyway.
                            String strCount = parser.getAttributeValue(null, "yahoo:count");
                            if ("0".equals(strCount)) {
                                Logger2.i("YahooParser", "parseYPlaceResponse count == 0");
                                return placeInfoList;
                            }
                        } else if ("place".equals(tagName)) {
                            // Clearing at each place start means that fields a place does not
                            // supply read as empty instead of carrying over from the previous
                            // place.
                            placeInfoRoot.clear();
                        } else if ("woeid".equals(tagName)) {
                            placeInfoRoot.woeid = parser.nextText();
                        } else if ("placeTypeName".equals(tagName)) {
                            // Attributes can be read only while the parser sits on the start tag,
                            // so code is taken before nextText moves the parser to the end tag.
                            // The country, admin and locality branches below keep the same order.
                            placeInfoRoot.placeType.code = parser.getAttributeValue(null, "code");
                            placeInfoRoot.placeType.name = parser.nextText();
                        } else if ("name".equals(tagName)) {
                            placeInfoRoot.name = parser.nextText();
                        } else if ("country".equals(tagName)) {
                            placeInfoRoot.country.code = parser.getAttributeValue(null, "code");
                            placeInfoRoot.country.woeid = parser.getAttributeValue(null, "woeid");
                            placeInfoRoot.country.type = parser.getAttributeValue(null, "type");
                            placeInfoRoot.country.name = parser.nextText();
                        } else if ("admin1".equals(tagName)) {
                            placeInfoRoot.admin1.code = parser.getAttributeValue(null, "code");
                            placeInfoRoot.admin1.woeid = parser.getAttributeValue(null, "woeid");
                            placeInfoRoot.admin1.type = parser.getAttributeValue(null, "type");
                            placeInfoRoot.admin1.name = parser.nextText();
                        } else if ("admin2".equals(tagName)) {
                            placeInfoRoot.admin2.code = parser.getAttributeValue(null, "code");
                            placeInfoRoot.admin2.woeid = parser.getAttributeValue(null, "woeid");
                            placeInfoRoot.admin2.type = parser.getAttributeValue(null, "type");
                            placeInfoRoot.admin2.name = parser.nextText();
                        } else if ("admin3".equals(tagName)) {
                            placeInfoRoot.admin3.code = parser.getAttributeValue(null, "code");
                            placeInfoRoot.admin3.woeid = parser.getAttributeValue(null, "woeid");
                            placeInfoRoot.admin3.type = parser.getAttributeValue(null, "type");
                            placeInfoRoot.admin3.name = parser.nextText();
                        } else if ("locality1".equals(tagName)) {
                            placeInfoRoot.locality1.woeid = parser.getAttributeValue(null, "woeid");
                            placeInfoRoot.locality1.type = parser.getAttributeValue(null, "type");
                            placeInfoRoot.locality1.name = parser.nextText();
                        } else if ("locality2".equals(tagName)) {
                            placeInfoRoot.locality2.woeid = parser.getAttributeValue(null, "woeid");
                            placeInfoRoot.locality2.type = parser.getAttributeValue(null, "type");
                            placeInfoRoot.locality2.name = parser.nextText();
                        } else if ("centroid".equals(tagName)) {
                            // These locals start as null so the loop can tell which coordinate is
                            // still missing. nextText returns a string, possibly empty, which ends
                            // the wait for that coordinate. For example, with latitude then
                            // longitude, two reads set both fields, the loop stops with the parser
                            // on longitude's end tag, and the outer loop resumes from there. Any
                            // other start tag met in this stretch is skipped and never reaches the
                            // outer switch.
                            String latitude = null;
                            String longitude = null;
                            // Read ahead until both coordinates of the centroid are found
                            while (latitude == null || longitude == null) {
                                switch (parser.next()) {
                                    case XmlPullParser.START_TAG: {
                                        tagName = parser.getName();
                                        if ("latitude".equals(tagName)) {
                                            latitude = parser.nextText();
                                            placeInfoRoot.latitude = latitude;
                                        } else if ("longitude".equals(tagName)) {
                                            longitude = parser.nextText();
                                            placeInfoRoot.longitude = longitude;
                                        }
                                        break;
                                    }
                                }
                            }
                        } else if ("timezone".equals(tagName)) {
                            // The time zone is taken as the element's text.
                            placeInfoRoot.timeZone = parser.nextText();
                        }
                        break;
                    }

                    case XmlPullParser.END_TAG: {
                        String tagName = parser.getName();
                        // A place is kept only when its woeid is non-empty. Because clear sets
                        // woeid to empty at the place start, a place with no woeid element, or
                        // with empty woeid text, is dropped.
                        if ("place".equals(tagName) && !TextUtils.isEmpty(placeInfoRoot.woeid)) {
                            PlaceInfo info = new PlaceInfo();
                            info.copyFrom(placeInfoRoot);
                            placeInfoList.add(info);
                            Logger2.i("YahooParser", "parseYPlaceResponse add info !!!");
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Catching Exception covers the declared IOException and XmlPullParserException as
            // well as unchecked exceptions such as NumberFormatException. The list is cleared, so
            // any failure returns an empty list and none of the places parsed before it.
            placeInfoList.clear();
            placeInfoRoot.clear();
            e.printStackTrace();
            Logger2.i("YahooParser", "Exception");
        }
        // Logs each returned place as its own entry. This runs after a normal end and after a
        // caught failure; in the failure case the list is empty, so nothing is logged.
        for (PlaceInfo pi : placeInfoList) {
            Logger2.i("YahooParser", "==*placeInfoList*==: " + pi.toString());
        }
        return placeInfoList;
    }

}
