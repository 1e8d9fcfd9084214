/*
 * Maps the JSON text onto FeedRoot with Gson and returns the channel's news items. Any exception
 * while mapping or walking the rss and channel chain is logged with the raw text and yields null.
 */
package app.feed2;

import android.util.Log;

import app.feed.ContentItem;

import com.google.gson.Gson;

import rss.FeedRoot;

import java.util.List;

/**
 * Parses a JSON newsfeed
 */
class GsonFeedParser
{
    private static final String logTag = "b";

    static List<ContentItem> parseJson(String raw)
    {
        List<ContentItem> ret = null;

        try
        {
            Gson gson = new Gson();

            FeedRoot rssFeed = gson.fromJson(raw, FeedRoot.class);

            ret = rssFeed.getRss().getChannel().getNewsItems();
        }
        catch (Exception e)
        {
            Log.e(logTag, "Error is parsing feed " + raw, e);
        }

        return (ret);
    }
}
