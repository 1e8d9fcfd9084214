/*
 * Retrofit call that sends a latlng string and sensor flag to the geocode endpoint, returning a
 * GeocodeResponse.
 */
package com.sydania.news.network.endpoint;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import responses.GeocodeResponse;

public interface GoogleApiInterface {

    // Google public API
    @GET("geocode/json")
    Call<GeocodeResponse> getAddress(@Query("latlng") String latLng, @Query("sensor") String sensor);
}
