/*
 * Retrofit call that looks up locations for a search string placed in the URL path, tagged with an
 * affiliate id query parameter.
 */
package com.sydania.news.core.network.endpoint;

import java.util.List;

import locations.BaseLayerManager;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface FRNWeatherApiInterface {

    @GET("cities/{query}")
    Call<List<BaseLayerManager>> getLocations(@Path("query") String query, @Query("affiliate-id") String affiliateId);
}
