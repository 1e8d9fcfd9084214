package app.siteconfig;

import android.util.Log;

import com.sydania.news.core.network.endpoint.FranklyApiInterface;

import util.IoUtils;

import network.ApiClientFactory;

import http.SiteConfigResponse;

import retrofit2.Call;
import retrofit2.Response;

import stream.StreamWrapper;

public class SiteConfigLoader {
    private static final String logTag = "a";

    private static Boolean abrStreamingCache = null;

    private static String downloadSiteConfig(String customerName) {
        String config = null;
        FranklyApiInterface client = ApiClientFactory.getClient("dynamic", false).create(FranklyApiInterface.class);
        String url = buildConfigUrl(customerName);
        Call<SiteConfigResponse> call = client.getSiteConfig(url);
        try {
            Response<SiteConfigResponse> response = call.execute();
            if (response != null && response.body() != null) {
                config = IoUtils.readString(IoUtils.buffer(new StreamWrapper(response.body().byteStream())), "utf-8");
            }
        } catch (Exception e) {
            Log.e(logTag, "Error downloading site config", e);
        }

        return config;
    }
    
    private static String buildConfigUrl(String customerName) {
        return "https://CUSTOMERNAME.images.siteconfig.example/interface/js/affiliateconfig.js".replace("CUSTOMERNAME", customerName);
    }

    public static boolean isAbrStreamingEnabled(String customerName) {
        if (abrStreamingCache != null) return abrStreamingCache;

        String config = downloadSiteConfig(customerName);
        if (config != null) {
            abrStreamingCache = config.contains("('wn.video.site.enableabrstreaming',true)");
            return abrStreamingCache;
        }

        return false;
    }
}
