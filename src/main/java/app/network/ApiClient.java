package app.network;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Named Retrofit clients. The base URL of client NAME can be changed with the system property "api.NAME.url"
 * (e.g. to point at a local server).
 */
public final class ApiClient {

    private static final Map<String, String> baseUrls = new HashMap<>();
    static {
        // WDT weather alerts (XML) and conditions (JSON)
        baseUrls.put("alerts", "https://wdt.provider.example/");
        baseUrls.put("conditions", "https://wdt.provider.example/");
    }

    private static final OkHttpClient httpClient = new OkHttpClient();

    private ApiClient() {
    }

    private static String getBaseUrl(String name) {
        return System.getProperty("api." + name + ".url", baseUrls.get(name));
    }

    public static Retrofit getClient(String name) {
        Converter.Factory converter = "alerts".equals(name)
                ? SimpleXmlConverterFactory.create()
                : GsonConverterFactory.create();
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl(name))
                .client(httpClient)
                .addConverterFactory(converter)
                .build();
    }
}
