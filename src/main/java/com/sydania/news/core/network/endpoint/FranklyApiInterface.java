/*
 * Retrofit calls that take a full URL on each request: the site configuration comes back as a raw
 * body, and the live stream comes back as an untyped object sent with affiliate host and
 * content-type headers.
 */
package com.sydania.news.core.network.endpoint;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

public interface FranklyApiInterface {

    @GET
    Call<ResponseBody> getSiteConfig(@Url String url);

    @GET
    Call<Object> getLiveStream(@Header("x-frankly-affiliate-host") String affiliateHost,
            @Header("Content-Type") String contentType, @Url String url);
}
