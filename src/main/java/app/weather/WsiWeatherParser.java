/*
 * Downloads an XML forecast document for a city, a zip code or a coordinate pair and reads it with
 * an XmlPullParser into a WeatherReport. The report holds the city, the current observation, up to
 * 48 hourly and 10 daily forecasts, and alerts. The constructor chooses the LocationMode and the
 * cacheKey. parse builds the URL, opens the stream, lets parseResponse walk the tags, and stores
 * the result in the static forecastCache under cacheKey unless skipCache is set.
 * getWeatherForecast reads that cache. Every value is taken from the attributes of a start tag,
 * not from element text.
 */
package app.weather;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.sydania.news.core.model.weather.City;
import com.sydania.news.core.model.weather.CurrentObservation;
import com.sydania.news.core.model.weather.DailyForecast;
import com.sydania.news.core.model.weather.HourForecast;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.core.model.weather.WeatherAlert;
import com.sydania.news.core.model.weather.WeatherReport;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class WsiWeatherParser {

    private static final String TAG = "WsiWeatherForecastPars";

    private static final String attributeNamespace = null;
    /**
     * One static formatter serves both hourly local times and alert times. It reads a 12-hour
     * clock with an AM/PM marker, such as "02:15:00 PM" for 14:15, in the device's default time
     * zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("M/dd/yyyy hh:mm:ss a", Locale.US);
    /**
     * Shared by all instances and keyed by cacheKey, so a city, a zip code or a "lat,lng" string
     * each name a separate entry.
     */
    private static Map<String, WeatherReport> forecastCache = new HashMap<>(1);
    /**
     * Running counts that enforce the 48-hour and 10-day caps; parseResponse resets both to zero.
     */
    private int hourCount = 0;
    private int dayCount = 0;
    private LatLng location;
    private String cacheKey;
    private String zipCode;
    private String city;
    private boolean skipCache;
    private LocationMode locationType;

    /**
     * The same string serves as the cache key and as either the zip code or the city name, chosen
     * by the flag. skipCache is always false here, so results for names are always cached.
     */
    public WsiWeatherParser(String cacheKey, boolean zip) {
        this.cacheKey = cacheKey;
        this.skipCache = false;
        if (zip) {
            this.zipCode = cacheKey;
            this.locationType = LocationMode.ZIPCODE;
        } else {
            this.city = cacheKey;
            this.locationType = LocationMode.CITY;
        }
    }

    /**
     * Builds the key with String.valueOf, so 40.5 and -74.0 give "40.5,-74.0". When skipCache is
     * true, the result is not cached, and parseResponse also stops right after the current
     * observation.
     */
    public WsiWeatherParser(LatLng location, boolean skipCache) {
        this.location = location;
        this.cacheKey = String.valueOf(location.latitude).concat(",").concat(String.valueOf(location.longitude));
        this.skipCache = skipCache;
        this.locationType = LocationMode.GEOLOCATION;
    }

    /**
     * Returns null for any status other than 200; parseResponse then logs the miss and returns
     * null instead of a report.
     */
    private InputStream openStream(String url) throws IOException {
        InputStream inputStream = null;
        URL siteUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) siteUrl.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        int response = connection.getResponseCode();
        if (response == HttpURLConnection.HTTP_OK) {
            inputStream = connection.getInputStream();
        }
        return inputStream;
    }

    // The forecast service; the system property "api.forecast.url" points it elsewhere (e.g. a local server)
    private static String forecastUrl() {
        return System.getProperty("api.forecast.url", "https://weatherapi.provider.example/v1.0/forecast/");
    }

    /**
     * The affiliate and optional locale are appended before formatting, then the %s slots receive
     * the coordinates. For example, 40.5, -74.0, affiliate "abc" and locale "en" give the base URL
     * followed by "geolocation/40.5,-74.0?affiliate-id=abc&locale=en". A null locale leaves the
     * locale parameter off.
     */
    private String geolocationUrl(LatLng latLng, String locale, String affiliateId) {
        String conditionUrl = forecastUrl() + "geolocation/%s,%s?affiliate-id=" + affiliateId;
        if (locale != null) {
            conditionUrl += "&locale=" + locale;
        }
        return String.format(Locale.getDefault(), conditionUrl, latLng.latitude, latLng.longitude);
    }

    /**
     * The name is formatted into the path first, then the query is appended, so "12345" as a zip
     * code gives the base URL followed by "zipcode/12345?affiliate-id=" and the affiliate.
     */
    private String cityOrZipUrl(String name, boolean zip, String locale, String affiliateId) {
        String conditionUrl = forecastUrl();
        if (zip) {
            conditionUrl = String.format(conditionUrl.concat("zipcode/%s"), name) + "?affiliate-id=" + affiliateId;
            if (locale != null) {
                conditionUrl += "&locale=" + locale;
            }
        } else {
            conditionUrl = String.format(conditionUrl.concat("city/%s"), name) + "?affiliate-id=" + affiliateId;
            if (locale != null) {
                conditionUrl += "&locale=" + locale;
            }
        }
        return conditionUrl;
    }

    private Date parseLocalDate(String date) throws ParseException {
        return dateFormat.parse(date);
    }

    /**
     * Null or empty text gives 0, so a missing attribute reads as zero. "29.92" gives 29.92, and
     * text that is not a number throws NumberFormatException up through parse.
     */
    private float parseFloatOrZero(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        } else {
            return Float.parseFloat(value);
        }
    }

    /**
     * Null or empty text gives 0. "72" gives 72, while "72.5" throws NumberFormatException, which
     * no caller here catches.
     */
    private int parseIntOrZero(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        } else {
            return Integer.parseInt(value);
        }
    }

    /**
     * Uses the same 12-hour local pattern as the hourly times; a non-matching value throws
     * ParseException and ends the whole parse.
     */
    private Date parseAlertDate(String date) throws ParseException {
        return dateFormat.parse(date);
    }

    /**
     * Returns null until a parse for the same key has completed with caching enabled; the key must
     * match the constructor's cacheKey exactly.
     */
    public static WeatherReport getWeatherForecast(String location) {
        return forecastCache.get(location);
    }

    /**
     * A null namespace looks attributes up by plain name, which fits the parser's namespace
     * processing being turned off. A missing Id or Name comes back as null.
     */
    private City parseLocation(XmlPullParser parser) {
        City location = new City();
        location.setId(parser.getAttributeValue(attributeNamespace, "Id"));
        location.setName(parser.getAttributeValue(attributeNamespace, "Name"));
        return location;
    }

    /**
     * Numeric fields go through the helpers, so a missing attribute becomes 0. The 24-hour max and
     * min, wind speed, gust, sky and icon code are kept as raw strings, with null when absent.
     */
    private CurrentObservation parseCurrentObservation(XmlPullParser parser) {
        CurrentObservation currentObservation = new CurrentObservation();
        currentObservation.setTemperatureF(parseIntOrZero(parser.getAttributeValue(attributeNamespace, "TempF")));
        currentObservation.setTemperatureC(parseIntOrZero(parser.getAttributeValue(attributeNamespace, "TempC")));
        currentObservation.setTwentyFourHrMax(parser.getAttributeValue(attributeNamespace, "TwentyFourHrMax"));
        currentObservation.setTwentyFourHrMin(parser.getAttributeValue(attributeNamespace, "TwentyFourHrMin"));
        currentObservation.setDewPointF(parseIntOrZero(parser.getAttributeValue(attributeNamespace, "DewPtF")));
        currentObservation.setDewPointC(parseIntOrZero(parser.getAttributeValue(attributeNamespace, "DewPtC")));
        currentObservation.setHumidity(parseIntOrZero(parser.getAttributeValue(attributeNamespace, "RelHumidity")));
        currentObservation.setWindSpeedMph(parser.getAttributeValue(attributeNamespace, "WndSpdMph"));
        currentObservation.setWindDirectionDegree(parseIntOrZero(parser.getAttributeValue(attributeNamespace, "WndDirDegr")));
        currentObservation.setWindDirectionCardinal(parser.getAttributeValue(attributeNamespace, "WndDirCardinal"));
        currentObservation.setWindGustSpeedMph(parser.getAttributeValue(attributeNamespace, "WndGustMph"));
        currentObservation.setPressure(parseFloatOrZero(parser.getAttributeValue(attributeNamespace, "Pressure")));
        currentObservation.setSky(parser.getAttributeValue(attributeNamespace, "Sky"));
        currentObservation.setIconUrl(parser.getAttributeValue(attributeNamespace, "IconCode"));
        currentObservation.setVisibility(parseFloatOrZero(parser.getAttributeValue(attributeNamespace, "Visibility")));
        currentObservation.setHeatIndexF(parseIntOrZero(parser.getAttributeValue(attributeNamespace, "HeatIdxF")));
        currentObservation.setHeatIndexC(parseIntOrZero(parser.getAttributeValue(attributeNamespace, "HeatIdxC")));
        currentObservation.setWindChillF(parseIntOrZero(parser.getAttributeValue(attributeNamespace, "WndChillF")));
        currentObservation.setWindChillC(parseIntOrZero(parser.getAttributeValue(attributeNamespace, "WndChillC")));
        currentObservation.setFeelsLikeF(parseIntOrZero(parser.getAttributeValue(attributeNamespace, "FeelsLikeF")));
        currentObservation.setFeelsLikeC(parseIntOrZero(parser.getAttributeValue(attributeNamespace, "FeelsLikeC")));
        currentObservation.setThreeHoursPrecipitation(parseFloatOrZero(parser.getAttributeValue(attributeNamespace, "ThreeHrPrecip")));
        currentObservation.setSixHoursPrecipitation(parseFloatOrZero(parser.getAttributeValue(attributeNamespace, "SixHrPrecip")));
        currentObservation.setTwentyFourHoursPrecipitation(parseFloatOrZero(parser.getAttributeValue(attributeNamespace, "TwentyFourHrPrecip")));
        return currentObservation;
    }

    /**
     * No dates are parsed here: the UTC date is stored as text, and missing numbers become 0.
     */
    private DailyForecast parseDailyForecast(XmlPullParser parser) throws ParseException {
        DailyForecast dailyForecast = new DailyForecast();
        dailyForecast.setDayOfWeek(parser.getAttributeValue(attributeNamespace, "DayOfWk"));
        dailyForecast.setDateUtc(parser.getAttributeValue(attributeNamespace, "ValidDateUtc"));
        dailyForecast.setUvIndex(parseIntOrZero(parser.getAttributeValue(attributeNamespace, "UvIdx")));
        dailyForecast.setHighTemperatureF(parseIntOrZero(parser.getAttributeValue(attributeNamespace, "HiTempF")));
        dailyForecast.setHighTemperatureC(parseIntOrZero(parser.getAttributeValue(attributeNamespace, "HiTempC")));
        dailyForecast.setLowTemperatureF(parseIntOrZero(parser.getAttributeValue(attributeNamespace, "LoTempF")));
        dailyForecast.setLowTemperatureC(parseIntOrZero(parser.getAttributeValue(attributeNamespace, "LoTempC")));
        dailyForecast.setIconUrl(parser.getAttributeValue(attributeNamespace, "IconCode"));
        dailyForecast.setDayIconUrl(parser.getAttributeValue(attributeNamespace, "IconCodeDay"));
        dailyForecast.setNightIconUrl(parser.getAttributeValue(attributeNamespace, "IconCodeNight"));
        dailyForecast.setWindSpeedMph(parser.getAttributeValue(attributeNamespace, "WndSpdMph"));
        dailyForecast.setWindSpeedNightMph(parser.getAttributeValue(attributeNamespace, "WndSpdMphNight"));
        dailyForecast.setPrecipitationChance(parseIntOrZero(parser.getAttributeValue(attributeNamespace, "PrecipChance")));
        dailyForecast.setPrecipitationNightChance(parseIntOrZero(parser.getAttributeValue(attributeNamespace, "PrecipChanceNight")));
        dailyForecast.setWndDirCardinal(parser.getAttributeValue(attributeNamespace, "WndDirCardinal"));
        dailyForecast.setWndDirCardinalNight(parser.getAttributeValue(attributeNamespace, "WndDirCardinalNight"));
        dailyForecast.setHumidity(parseIntOrZero(parser.getAttributeValue(attributeNamespace, "RelHumidity")));
        dailyForecast.setHumidityNight(parseIntOrZero(parser.getAttributeValue(attributeNamespace, "RelHumidityNight")));
        dailyForecast.setPhraseNight(parser.getAttributeValue(attributeNamespace, "PhraseNight"));
        dailyForecast.setPhraseDay(parser.getAttributeValue(attributeNamespace, "PhraseDayC"));
        return dailyForecast;
    }

    /**
     * The local time is the only field parsed as a date. A value not in the shared 12-hour pattern
     * throws ParseException, which ends the whole parse rather than skipping the hour.
     */
    private HourForecast parseHourForecast(XmlPullParser parser) throws ParseException {
        HourForecast hourForecast = new HourForecast();
        hourForecast.setDayOfWeek(parser.getAttributeValue(attributeNamespace, "DayOfWeek"));
        hourForecast.setWndDirCardinal(parser.getAttributeValue(attributeNamespace, "WndDirCardinal"));
        hourForecast.setValidDateLocal(parseLocalDate(parser.getAttributeValue(attributeNamespace, "ValidDateLocal")));
        hourForecast.setTemperatureF(parseIntOrZero(parser.getAttributeValue(attributeNamespace, "TempF")));
        hourForecast.setTemperatureC(parseIntOrZero(parser.getAttributeValue(attributeNamespace, "TempC")));
        hourForecast.setIconUrl(parser.getAttributeValue(attributeNamespace, "IconCode"));
        hourForecast.setPrecipitationChange(parseIntOrZero(parser.getAttributeValue(attributeNamespace, "PrecipChance")));
        hourForecast.setWindSpeedMph(parser.getAttributeValue(attributeNamespace, "WndSpdMph"));
        return hourForecast;
    }

    /**
     * Both start and end times go through the shared formatter, so one bad alert date aborts the
     * parse. Context is passed to the alert for its county suffix.
     */
    private WeatherAlert parseAlert(XmlPullParser parser, Context context) throws ParseException {
        WeatherAlert alert = new WeatherAlert();
        alert.setType(parser.getAttributeValue(attributeNamespace, "Type"));
        alert.setHeadline(parser.getAttributeValue(attributeNamespace, "Headline"));
        alert.setCountyName(parser.getAttributeValue(attributeNamespace, "CountyName"));
        alert.setCountyFips(parser.getAttributeValue(attributeNamespace, "CountyFips"));
        alert.setStateAbbr(parser.getAttributeValue(attributeNamespace, "StateAbbr"));
        alert.setStartTime(parseAlertDate(parser.getAttributeValue(attributeNamespace, "StartTime")));
        alert.setEndTime(parseAlertDate(parser.getAttributeValue(attributeNamespace, "EndTime")));
        alert.setCountySuffix(context);
        alert.setDescription(parser.getAttributeValue(attributeNamespace, "Bulletin"));
        return alert;
    }

    /**
     * Passes a null locale, so the request URL carries no locale parameter.
     */
    public WeatherReport parse(Context context, String affiliateId) throws IOException, XmlPullParserException, ParseException {
        return parse(context, null, affiliateId);
    }

    /**
     * Public and usable on any stream. It does not cache, and it returns null for a null stream.
     * The counters are reset so a reused parser applies the caps afresh.
     */
    public WeatherReport parseResponse(InputStream inputStream, Context context) throws IOException, XmlPullParserException, ParseException {
        WeatherReport weatherReport = null;
        if (inputStream != null) {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, tag names are matched exactly as written, including
            // any prefix.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            weatherReport = new WeatherReport();
            hourCount = 0;
            dayCount = 0;
            // The second loop variable becomes 1 only when skipCache is set and a
            // CurrentObservation has been read. The loop then ends, and any Hour, Day or Alert
            // tags after it in the document are never read. Otherwise it runs to END_DOCUMENT. The
            // name is read for every event, but it is only switched on for START_TAG, where it is
            // non-null.
            for (int eventType = parser.getEventType(), exitEventAfterCurrentObservation = 0; exitEventAfterCurrentObservation != 1 && eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                String tagName = parser.getName();
                if (eventType == XmlPullParser.START_TAG) {
                    switch (tagName) {
                        case "City":
                            weatherReport.setCity(parseLocation(parser));
                            break;
                        case "Hour":
                            // Tags beyond the 48th hour or 10th day are skipped but do not stop
                            // the loop, so later alerts are still read.
                            if (hourCount < 48) {
                                weatherReport.addHourForecast(parseHourForecast(parser));
                                hourCount++;
                            }
                            break;
                        case "Day":
                            if (dayCount < 10) {
                                weatherReport.addDailyForecast(parseDailyForecast(parser));
                                dayCount++;
                            }
                            break;
                        case "CurrentObservation":
                            weatherReport.setCurrentObservation(parseCurrentObservation(parser));
                            exitEventAfterCurrentObservation = skipCache ? 1 : 0;
                            break;
                        case "Alert":
                            weatherReport.addWeatherAlert(parseAlert(parser, context));
                            break;
                    }
                }
            }
        } else {
            Log.e(TAG, "WSI weather provider has not been found");
        }
        return weatherReport;
    }

    /**
     * The location mode set by the constructor picks the URL builder. Exceptions from opening or
     * parsing reach the caller, and the report is cached only when the whole parse succeeds.
     */
    public WeatherReport parse(Context context, String locale, String affiliateId) throws IOException, XmlPullParserException, ParseException {
        InputStream inputStream = null;
        WeatherReport weatherReport = null;
        try {
            String url;
            switch(locationType) {
                case CITY:
                    url = cityOrZipUrl(city, false, locale, affiliateId);
                    break;
                case ZIPCODE:
                    url = cityOrZipUrl(zipCode, true, locale, affiliateId);
                    break;
                case GEOLOCATION:
                // Any other mode falls through to the coordinate URL.
                default:
                    url = geolocationUrl(location, locale, affiliateId);
            }
            if (!url.isEmpty()) {
                inputStream = openStream(url);
                weatherReport = parseResponse(inputStream, context);
            } else {
                Log.e(TAG, "WSI weather provider has not been found");
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException happened during closing inputStream", e);
                }
            }
        }
        // A null report, such as after a non-200 status, is never cached, so getWeatherForecast
        // keeps returning any earlier entry for this key.
        if (!skipCache && weatherReport != null) {
            forecastCache.put(cacheKey, weatherReport);
        }
        return weatherReport;
    }

}
