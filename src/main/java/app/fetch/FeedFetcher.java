package app.fetch;

import android.content.Context;
import android.util.Pair;
import android.util.Log;

import com.sydania.news.network.endpoint.FranklyApiInterface;

import com.sydania.news.model.config.AppConfig;
import app.config.AppConfigManager;
import app.endpoint.EndpointConfig;
import app.feed.Article;
import app.feed.ContentItem;
import app.feed2.FeedParser;
import app.network.ApiClient;
import app.util.ItemCache;
import app.util.LiveStreamUtils;
import app.util.Prefs;
import app.video.VideoInfo;
import app.weather.WdtWeatherParser;
import app.weather.WsiWeatherParser;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.App;
import com.sydania.news.core.model.weather.WeatherAlert;
import com.sydania.news.core.model.weather.WeatherReport;
import responses.ClosingsResponse;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads news feeds and single items in the background and keeps them in {@link ItemCache}
 * (feeds under their cache key, usually the section's uuid; items under their link); also the live streams and
 * closings that the home page shows.
 */
public final class FeedFetcher
{
    /**
     * At most four fetches run at once, and further submissions wait in the queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);

    private FeedFetcher()
    {
    }

    public static Future<List<ContentItem>> submitFetchFeed(final String cacheKey, final String feedUrl,
                                                            final int count, final int start, final boolean append)
    {
        return executor.submit(new Callable<List<ContentItem>>()
        {
            @Override
            public List<ContentItem> call()
            {
                return fetchFeed(cacheKey, feedUrl, count, start, append);
            }
        });
    }

    public static List<ContentItem> fetchFeed(String cacheKey, String feedUrl, int count, int start)
    {
        return fetchFeed(cacheKey, feedUrl, count, start, false);
    }

    /**
     * Loads one page of a feed: {@code count} items (all when 0 or less) from the 1-based index {@code start}
     * (0 = from the first item). The page is cached under {@code cacheKey}; with {@code append} it is merged into
     * the items cached before (by guid; a page from the start goes first, a later page after them).
     *
     * @return the page, or null when the feed could not be loaded
     */
    public static List<ContentItem> fetchFeed(String cacheKey, String feedUrl, int count, int start, boolean append)
    {
        // The whole feed is parsed on every call, and paging is applied afterwards.
        List<ContentItem> items = new FeedParser(feedUrl).parse();
        if (items == null)
        {
            return null;
        }
        // With 25 items, count 10 and start 11, the page is items 11–20 (indices 10–19).
        List<ContentItem> page = page(items, count, start);

        ItemCache cache = ItemCache.getInstance();
        // Without append, the page replaces whatever is cached under the key.
        List<ContentItem> cached = append ? cache.get(cacheKey) : null;
        if (cached == null)
        {
            cache.put(cacheKey, page);
        }
        else if (start > 1)
        {
            // A later page goes after the cached items; for a duplicate guid the cached copy is
            // kept.
            cache.put(cacheKey, merge(cached, page));
        }
        else
        {
            // A first page (start 0 or 1) goes in front, and its items win over cached ones with
            // the same guid.
            cache.put(cacheKey, merge(page, cached));
        }
        return page;
    }

    /**
     * Loads the item behind a story or clip link: the cached one when the link is known, else the first item of
     * the feed at that link.
     */
    public static Future<ContentItem> submitFetchItem(Context context, final String url)
    {
        return executor.submit(new Callable<ContentItem>()
        {
            @Override
            public ContentItem call()
            {
                ItemCache cache = ItemCache.getInstance();
                // A cached item is returned as it is, without a reload.
                ContentItem item = cache.lookup(url);
                if (item == null)
                {
                    List<ContentItem> items = new FeedParser(url).parse();
                    if (items != null && !items.isEmpty())
                    {
                        item = items.get(0);
                        // Cached under the link it was fetched by.
                        cache.put(url, item);
                    }
                }
                return item;
            }
        });
    }

    /**
     * Loads the widget of a story (its images, {@code wn:images}) from the widget feed of the story id, a one-item
     * feed under {@code api.widgets.url} (default: the content host's {@code widgets/}).
     *
     * @return the widget item, or null when the story has none
     */
    public static Article fetchWidget(Context context, String storyId)
    {
        if (storyId == null || storyId.isEmpty())
        {
            return null;
        }
        // The system property can override the base URL. The story id is appended without
        // encoding.
        String url = System.getProperty("api.widgets.url", "http://localhost:8089/widgets/") + storyId + ".json";
        List<ContentItem> items = new FeedParser(url).parse();
        ContentItem item = items != null && !items.isEmpty() ? items.get(0) : null;
        // A first item of another type counts as no widget.
        return item instanceof Article ? (Article) item : null;
    }

    /** The live stream described by the live-stream service at this URL, or null when it is not active. */
    public static Future<VideoInfo> submitFetchLiveStream(final String livestreamServiceUrl)
    {
        return executor.submit(new Callable<VideoInfo>()
        {
            @Override
            public VideoInfo call()
            {
                return LiveStreamUtils.getLiveStream(livestreamServiceUrl);
            }
        });
    }

    /** Whether the stream at this URL answers (is on air). */
    public static Future<Boolean> submitCheckStreamActive(final String streamUrl)
    {
        return executor.submit(new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return LiveStreamUtils.isVideoStreamUrlActive(streamUrl);
            }
        });
    }

    /** The current closings of the affiliate (platform API), or null when they could not be loaded. */
    public static Future<ArrayList<ClosingsResponse.Closing>> submitFetchClosings()
    {
        return executor.submit(new Callable<ArrayList<ClosingsResponse.Closing>>()
        {
            @Override
            public ArrayList<ClosingsResponse.Closing> call()
            {
                FranklyApiInterface api = ApiClient.getClient("frankly_platform").create(FranklyApiInterface.class);
                try
                {
                    Response<ClosingsResponse> response = api.getClosings(EndpointConfig.getAffiliateHost()).execute();
                    if (response.isSuccessful() && response.body() != null)
                    {
                        // Stamped only after a successful response that has a body.
                        Prefs.setPref("timestamp_closings_updated", System.currentTimeMillis());
                        return response.body().closings;
                    }
                }
                catch (IOException e)
                {
                    // Only IO errors are caught here. Any runtime exception ends the Future with
                    // an ExecutionException.
                    Log.e("FeedFetcher", "Failed to get closings.", e);
                }
                return null;
            }
        });
    }

    /** The severe-weather alerts at a location from the given provider ("wdt" or else WSI), or null on failure. */
    public static Future<List<WeatherAlert>> submitFetchSevereWeather(final LatLng location, final String providerName,
                                                                      final Context context)
    {
        return executor.submit(new Callable<List<WeatherAlert>>()
        {
            @Override
            public List<WeatherAlert> call() throws Exception
            {
                // Parser exceptions are not caught; they fail the Future.
                AppConfig config = AppConfigManager.getInstance().getAppConfig();
                // Any provider name other than "wdt", including null, uses WSI.
                if ("wdt".equals(providerName))
                {
                    Pair<String, String> credentials = config.getWdtCredentials();
                    return new WdtWeatherParser(context, location, credentials.first, credentials.second).parseWeatherAlerts();
                }
                WeatherReport report = new WsiWeatherParser(location, false)
                        .parse(context, config.customer.language, config.customer.getAffiliateId());
                return report != null ? report.getWeatherAlerts() : null;
            }
        });
    }

    /** The WSI forecast of the selected location. */
    public static Future<WeatherReport> submitFetchWeather()
    {
        return executor.submit(new Callable<WeatherReport>()
        {
            @Override
            public WeatherReport call() throws Exception
            {
                AppConfig config = AppConfigManager.getInstance().getAppConfig();
                return new WsiWeatherParser(config.getSelectedLocationSilently(), false)
                        .parse(App.getContext(), config.customer.language, config.customer.getAffiliateId());
            }
        });
    }

    static List<ContentItem> page(List<ContentItem> items, int count, int start)
    {
        // Start 0 and start 1 both begin at index 0, and a start past the end gives an empty page.
        // With count 5 and start 3 on 4 items, from is 2 and to is 4.
        int from = Math.min(Math.max(start - 1, 0), items.size());
        int to = count > 0 ? Math.min(from + count, items.size()) : items.size();
        // Copied because subList is only a view of the parsed list.
        return new ArrayList<>(items.subList(from, to));
    }

    private static List<ContentItem> merge(List<ContentItem> first, List<ContentItem> second)
    {
        List<ContentItem> all = new ArrayList<>(first);
        all.addAll(second);
        Map<String, ContentItem> merged = new LinkedHashMap<>();
        for (ContentItem item : all)
        {
            // Items without guid text are keyed by their identity hash code, so they are not
            // merged by guid.
            String key = item.getGuid() != null && item.getGuid().getText() != null
                    ? item.getGuid().getText() : String.valueOf(System.identityHashCode(item));
            if (!merged.containsKey(key))
            {
                merged.put(key, item);
            }
        }
        // The order is the first list's items, then the second list's new ones, each in its own
        // order.
        return new ArrayList<>(merged.values());
    }
}
