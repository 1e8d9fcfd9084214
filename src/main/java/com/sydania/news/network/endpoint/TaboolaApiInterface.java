/*
 * Retrofit declaration of a recommendations request: publisherId fills the path segment and every
 * other argument is sent as the dotted query parameter named beside it, with the int and boolean
 * written as text. The configured converter parses the result into a TaboolaResponse.
 */
package com.sydania.news.network.endpoint;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import responses.TaboolaResponse;

public interface TaboolaApiInterface {

    // Taboola Api
    @GET("json/{publisherId}/recommendations.get")
    Call<TaboolaResponse> getRecommendations(
            @Path("publisherId") String publisherId,
            @Query("app.type") String appType,
            @Query("app.apikey") String appApiKey,
            @Query("placement.rec-count") int recCount,
            @Query("placement.organic-type") String organicType,
            @Query("placement.visible") boolean placementVisible,
            @Query("source.type") String sourceType,
            @Query("source.id") String sourceId,
            @Query("source.url") String sourceUrl,
            @Query("user.session") String userSession,
            @Query("device.id") String deviceId);
}
