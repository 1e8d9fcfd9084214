/*
 * Retrofit declaration of one GET to the v2/ endpoint of a content-recommendation service. Every
 * argument becomes a query parameter under the name shown beside it, with the two ints sent as
 * their decimal text, and the reply is parsed into a RevContentResponse by the configured
 * converter.
 */
package com.sydania.news.network.endpoint;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import responses.RevContentResponse;

public interface RevContentApi {

    // RevContent Api
    @GET("v2/")
    Call<RevContentResponse> getRecommendation(@Query("api_key") String apiKey,
                                                 @Query("pub_id") String pubId,
                                                 @Query("widget_id") String widgetId,
                                                 @Query("domain") String domain,
                                                 @Query("sponsored_offset") int sponsoredOffset,
                                                 @Query("sponsored_count") int sponsoredCount,
                                                 @Query("referer") String referer,
                                                 @Query("user_agent") String userAgent);

}
