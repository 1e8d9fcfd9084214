/*
 * Retrofit calls to a weather service, resolved against the client's base URL. Current conditions
 * are requested by latitude and longitude, with credentials in headers and format and units as
 * query parameters. Alerts are requested by coordinates alone.
 */
package com.sydania.news.core.network.endpoint;

import app.weather.WdtWeatherParser;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface WdtApiInterface {

    @GET("feeds/api/mega.php")
    Call<WdtWeatherParser.WdtConditionsResponse> getWeatherData(@Header("app_id") String appId,
            @Header("app_key") String appKey, @Query("LAT") String latitude, @Query("LON") String longitude,
            @Query("FORMAT") String format, @Query("UNITS") String units);

    @GET("feeds/frankly/watchesWarnings2Xml.php")
    Call<WdtWeatherParser.WdtAlertsResponse> getWeatherAlert(@Query("LAT") String latitude,
            @Query("LON") String longitude);
}
