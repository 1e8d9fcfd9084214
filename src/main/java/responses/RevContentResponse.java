/*
 * Gson model of a recommendations answer whose top level is an array, so the type itself extends
 * ArrayList of items.
 */
package responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * RevContent recommendations answer (v2/): a JSON array {@code [{headline,url,image,brand}]}.
 */
public class RevContentResponse extends ArrayList<RevContentResponse.Item>
{
    /**
     * One recommendation: headline, link, image address and brand.
     */
    public static class Item
    {
        @SerializedName("headline")
        public String headline;

        @SerializedName("url")
        public String url;

        @SerializedName("image")
        public String image;

        @SerializedName("brand")
        public String brand;
    }
}
