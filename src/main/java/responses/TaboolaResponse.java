/*
 * Gson model of a recommendations answer holding a list of items, each with name, link, branding
 * and a list of thumbnail objects.
 */
package responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Taboola recommendations answer (recommendations.get): {@code {"list":[{name,url,thumbnail:[{url}],branding}]}}.
 */
public class TaboolaResponse
{
    @SerializedName("list")
    public List<Item> list;

    public static class Item
    {
        @SerializedName("name")
        public String name;

        @SerializedName("url")
        public String url;

        /**
         * An array of objects rather than a single address; the picture address is in each
         * element's url.
         */
        @SerializedName("thumbnail")
        public List<Thumbnail> thumbnail;

        @SerializedName("branding")
        public String branding;
    }

    public static class Thumbnail
    {
        @SerializedName("url")
        public String url;
    }
}
