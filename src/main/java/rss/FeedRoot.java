/*
 * Gson target for a JSON-rendered RSS feed: Gson fills rss, its channel, and the channel's title
 * and raw item element, and getNewsItems then turns that element into typed items. One item
 * arrives as a bare object and several arrive as an array, so item is kept as a JsonElement and
 * converted by hand. Each item object is classified by isVideo and then deserialized by a fresh
 * Gson into a VideoItem or an Article.
 */
package rss;

import app.feed.Article;
import app.feed.ContentItem;
import app.feed.VideoItem;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Gson root of a JSON news feed: {@code {"rss":{"channel":{"item": obj | [obj]}}}} (Json.NET rendering of RSS).
 */
public class FeedRoot
{
    private Rss rss;

    public Rss getRss()
    {
        return rss;
    }

    public static class Rss
    {
        private Channel channel;

        public Channel getChannel()
        {
            return channel;
        }
    }

    public static class Channel
    {
        private String title;
        /**
         * An object, an array of objects, JSON null or absent; only getNewsItems reads it.
         */
        private JsonElement item;

        public String getTitle()
        {
            return title;
        }

        /**
         * The channel's items: an item with a {@code wn:clipid} or a video {@code media:content} is a
         * {@link VideoItem}, any other an {@link Article}. No item gives an empty list.
         */
        public List<ContentItem> getNewsItems()
        {
            List<ContentItem> items = new ArrayList<>();
            if (item == null || item.isJsonNull())
            {
                return items;
            }
            Gson gson = new Gson();
            // Every array element must be a JSON object; getAsJsonObject throws
            // IllegalStateException on anything else, so one such element fails the whole call.
            if (item.isJsonArray())
            {
                for (JsonElement element : item.getAsJsonArray())
                {
                    items.add(toItem(gson, element.getAsJsonObject()));
                }
            }
            else
            {
                items.add(toItem(gson, item.getAsJsonObject()));
            }
            return items;
        }

        private static ContentItem toItem(Gson gson, JsonObject object)
        {
            Class<? extends ContentItem> type = isVideo(object) ? VideoItem.class : Article.class;
            return gson.fromJson(object, type);
        }

        private static boolean isVideo(JsonObject object)
        {
            if (object.has("wn:clipid"))
            {
                return true;
            }
            JsonElement group = object.get("media:group");
            if (group == null || !group.isJsonObject())
            {
                return false;
            }
            JsonElement contents = group.getAsJsonObject().get("media:content");
            if (contents == null)
            {
                return false;
            }
            // media:content may be one object or an array; a single one is wrapped so both go
            // through the same loop.
            Iterable<JsonElement> list = contents.isJsonArray() ? contents.getAsJsonArray() : Collections.singletonList(contents);
            for (JsonElement content : list)
            {
                if (!content.isJsonObject())
                {
                    continue;
                }
                JsonObject attributes = content.getAsJsonObject();
                String medium = attributes.has("@medium") ? attributes.get("@medium").getAsString() : null;
                String mime = attributes.has("@type") ? attributes.get("@type").getAsString() : "";
                // A missing @medium stays null, which equalsIgnoreCase treats as no match, and a
                // missing @type becomes empty, so startsWith still works; e.g.
                // {"@type":"application/x-mpegURL"} counts as video, while
                // {"@medium":"image","@type":"image/jpeg"} does not.
                if ("video".equalsIgnoreCase(medium) || mime.startsWith("video/")
                        || "application/x-mpegURL".equalsIgnoreCase(mime))
                {
                    return true;
                }
            }
            return false;
        }
    }
}
