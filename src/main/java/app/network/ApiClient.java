package app.network;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * Retrofit clients by name, one per name and option, built on first use:
 * <ul>
 * <li>{@code dynamic}: calls that give their full URL ({@code @Url});</li>
 * <li>{@code frankly_platform}: the affiliate platform API (closings, live streams, push preferences);</li>
 * <li>{@code ams_prod}, {@code ams_dsys}, {@code amd_dua}: the app-config (AMS) environments;</li>
 * <li>{@code alerts} (XML answers, Simple XML) and {@code conditions} (JSON): the WDT weather API.</li>
 * <li>{@code frn_weather}: the FRN city search (same host as the WSI forecasts).</li>
 * </ul>
 * All hosts are on the local content server ({@code http://localhost:8089/}); the system property
 * {@code api.NAME.url} gives client NAME another base URL.
 */
public final class ApiClient
{
    private static final String HOST = "http://localhost:8089/";

    private static final Map<String, String> baseUrls = new HashMap<>();

    static
    {
        baseUrls.put("dynamic", HOST);
        baseUrls.put("frankly_platform", HOST + "frankly_platform/");
        baseUrls.put("ams_prod", HOST + "ams_prod/");
        baseUrls.put("ams_dsys", HOST + "ams_dsys/");
        baseUrls.put("amd_dua", HOST + "amd_dua/");
        baseUrls.put("alerts", HOST + "weather/wdt/");
        baseUrls.put("conditions", HOST + "weather/wdt/");
        baseUrls.put("frn_weather", HOST + "weather/wsi/v1.0/");
    }

    private static final Map<String, Retrofit> clients = new HashMap<>();

    private ApiClient()
    {
    }

    public static Retrofit getClient(String name)
    {
        return getClient(name, 0, true);
    }

    /** A client whose calls are tried again up to {@code retries} times when the connection fails. */
    public static Retrofit getClient(String name, int retries)
    {
        return getClient(name, retries, true);
    }

    /**
     * @param withConverter false for a client without the name's body converter (answers read as ResponseBody)
     */
    public static Retrofit getClient(String name, boolean withConverter)
    {
        return getClient(name, 0, withConverter);
    }

    /**
     * Synchronized because the client map is a plain HashMap shared by all callers.
     */
    private static synchronized Retrofit getClient(String name, int retries, boolean withConverter)
    {
        // The key holds the resolved base URL, so setting api.NAME.url after first use builds a
        // new client instead of reusing the old one.
        String key = name + " " + baseUrl(name) + " " + retries + " " + withConverter;
        Retrofit client = clients.get(key);
        if (client == null)
        {
            client = build(baseUrl(name), xml(name), retries, withConverter);
            if ("frankly_platform".equals(name) || "frn_weather".equals(name) || "alerts".equals(name)
                    || "conditions".equals(name) || "dynamic".equals(name))
            {
                // enqueue() callbacks on the main thread, as Retrofit does on Android (the closings lists update their
                // views from them, as do the city search, the WDT weather page and the recommendation views); its
                // platform check doesn't recognise Robolectric's JVM
                final Handler mainThread = new Handler(Looper.getMainLooper());
                client = client.newBuilder().callbackExecutor(mainThread::post).build();
            }
            clients.put(key, client);
        }
        return client;
    }

    static String baseUrl(String name)
    {
        String url = baseUrls.get(name);
        if (url == null)
        {
            // Unknown names fail here, before anything is cached.
            throw new IllegalArgumentException("Unknown API client: " + name);
        }
        // Retrofit rejects a base URL that doesn't end in '/', so an override needs one too.
        return System.getProperty("api." + name + ".url", url);
    }

    private static boolean xml(String name)
    {
        // Only alerts answers in XML; conditions shares its host but reads JSON.
        return "alerts".equals(name);
    }

    private static Retrofit build(String baseUrl, boolean xml, final int retries, boolean withConverter)
    {
        OkHttpClient.Builder http = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);
        // Without retries no interceptor is added, so a connection failure reaches the caller at
        // once.
        if (retries > 0)
        {
            http.addInterceptor(new Interceptor()
            {
                @Override
                public Response intercept(Chain chain) throws IOException
                {
                    Request request = chain.request();
                    IOException failure = null;
                    // retries + 1 attempts in all, e.g. retries 2 means up to 3 calls. Only
                    // IOExceptions repeat; an HTTP error such as 500 arrives as a response and is
                    // returned at once.
                    for (int attempt = 0; attempt <= retries; attempt++)
                    {
                        try
                        {
                            return chain.proceed(request);
                        }
                        catch (IOException e)
                        {
                            failure = e;
                        }
                    }
                    // Never null here: the loop runs at least once and each attempt either returns
                    // or sets it.
                    throw failure;
                }
            });
        }
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl).client(http.build());
        if (withConverter)
        {
            // With no converter, the interfaces can only use ResponseBody (or Void) bodies.
            builder.addConverterFactory(xml ? SimpleXmlConverterFactory.create() : GsonConverterFactory.create());
        }
        return builder.build();
    }
}
