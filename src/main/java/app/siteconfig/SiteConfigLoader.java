/*
 * Downloads a customer's site configuration script and checks it for the adaptive-streaming flag,
 * caching the answer for the process; it also fetches the customer's extended configuration. Both
 * downloads block through execute(), and their errors are logged and become null or false.
 */
package app.siteconfig;

import android.util.Log;

import com.sydania.news.App;
import com.sydania.news.model.config.ExtendedConfig;
import com.sydania.news.network.endpoint.FranklyApiInterface;

import app.io.IoUtils;

import app.network.ApiClient;

import app.res.StringRes;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class SiteConfigLoader {
    private static final String logTag = "a";

    /**
     * Null until a download succeeds. It is shared by every customer name, so the first successful
     * answer is returned for all later calls.
     */
    private static Boolean abrStreamingCache = null;

    private static String downloadSiteConfig(String customerName) {
        String config = null;
        FranklyApiInterface client = ApiClient.getClient("dynamic", false).create(FranklyApiInterface.class);
        // Built outside the try, so a null customerName makes String.replace throw to the caller
        // instead of being logged.
        String url = buildConfigUrl(customerName);
        Call<ResponseBody> call = client.getSiteConfig(url);
        try {
            Response<ResponseBody> response = call.execute();
            // A missing response or body leaves config null, which isAbrStreamingEnabled turns
            // into false.
            if (response != null && response.body() != null) {
                config = IoUtils.readString(response.body().byteStream());
            }
        } catch (Exception e) {
            Log.e(logTag, "Error downloading site config", e);
        }

        return config;
    }
    
    private static String buildConfigUrl(String customerName) {
        return "http://localhost:8089/siteconfig/CUSTOMERNAME/interface/js/affiliateconfig.js".replace("CUSTOMERNAME", customerName);
    }

    public static boolean isAbrStreamingEnabled(String customerName) {
        if (abrStreamingCache != null) return abrStreamingCache;

        String config = downloadSiteConfig(customerName);
        if (config != null) {
            // Exact substring test: a copy with a space after the comma, or with false, yields
            // false, and that false is cached too.
            abrStreamingCache = config.contains("('wn.video.site.enableabrstreaming',true)");
            return abrStreamingCache;
        }

        // The download failed: answer false without caching, so the next call retries.
        return false;
    }

    /**
     * The customer's extended ("secondary") configuration, or null when it can't be had.
     */
    public static ExtendedConfig downloadSecondaryAppConfig(String customerName) {
        try {
            String url = App.getContext().getString(StringRes.frn_secondary_config_url, customerName);
            FranklyApiInterface client = ApiClient.getClient("dynamic").create(FranklyApiInterface.class);
            Response<ExtendedConfig> response = client.getSecondaryAppConfig(url).execute();
            // A non-2xx status gives null, the same result as a caught exception.
            return response.isSuccessful() ? response.body() : null;
        } catch (Exception e) {
            Log.e(logTag, "Error downloading secondary app config", e);
            return null;
        }
    }
}
