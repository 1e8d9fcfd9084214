/*
 * Declares Retrofit HTTP calls for app configuration, closings, live video streams and push
 * preference subscriptions. Each method returns an unexecuted Call that callers run synchronously
 * or queue. Methods taking an @Url argument send that address in place of a relative path, while
 * the others build their path from the base URL with {placeholders} filled from @Path arguments.
 */
package com.sydania.news.network.endpoint;

import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.ExtendedConfig;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import app.video.VideoInfo;

import responses.ClosingsResponse;
import responses.OrganizationsResponse;
import subscriptions.ClosingsSubscription;
import subscriptions.WeatherSubscription;

public interface FranklyApiInterface {

    // Parse
    @GET("classes/AppConfig/{appId}")
    Call<ResponseBody> getAppConfig(@Header("If-None-Match") String etag,
                                    @Header("X-Parse-Application-Id") String parseId,
                                    @Header("Content-Type") String contentType,
                                    @Path("appId") String appId,
                                    @Query("frameworkVersion") String frameworkVersion);

    /**
     * Same request as the overload above plus a cachebuster query value, which makes the URL
     * differ per call so intermediate caches cannot answer it.
     */
    @GET("classes/AppConfig/{appId}")
    Call<ResponseBody> getAppConfig(@Header("If-None-Match") String etag,
                                       @Header("X-Parse-Application-Id") String parseId,
                                       @Header("Content-Type") String contentType,
                                       @Path("appId") String appId,
                                       @Query("frameworkVersion") String frameworkVersion,
                                       @Query("cachebuster") String sid);

    @GET
    Call<ResponseBody> getSiteConfig(@Url String url);

    @GET
    Call<ExtendedConfig> getSecondaryAppConfig(@Url String url);

    /**
     * Sending a stored ETag in If-None-Match lets the server answer 304 when the asset is
     * unchanged; the body is then empty, so callers need to check the status.
     */
    @GET
    Call<AppConfig> getAsset(@Header("If-None-Match") String etag,
                                @Url String url);

    // Closings
    @GET("api/closings/status")
    Call<ClosingsResponse> getClosings(@Header("x-frankly-affiliate-host") String host);

    @GET("api/closings/organizations")
    Call<OrganizationsResponse> getOrganizations(@Header("x-frankly-affiliate-host") String host);

    // Live Video Stream
    @GET
    Call<VideoInfo> getLiveStream(@Header("x-frankly-affiliate-host") String host,
                                     @Header("Content-Type") String contentType,
                                     @Url String url);

    /**
     * Void response: only the HTTP status of the stream URL matters.
     */
    @GET
    Call<Void> getVideoStreamUrlState(@Url String url);

    // Push subscription
    @POST("api/users/{userId}/preferences/weather")
    Call<Object> subscribeSevereWeatherPushNotification(@Header("x-frankly-affiliate-host") String host,
                                                             @Path("userId") String userId,
                                                             @Body WeatherSubscription weatherSubscription);

    /**
     * The subscription object is sent as the request body through the configured converter, and
     * userId fills the path segment.
     */
    @POST("api/users/{userId}/preferences/closings")
    Call<Object> subscribeClosingsPushNotification(@Header("x-frankly-affiliate-host") String host,
                                                                @Path("userId") String userId,
                                                                @Body ClosingsSubscription closingsSubscription);
}
