/*
 * Represents a feed article that Gson builds from JSON with XML-style keys: "wn:" element names,
 * "@" attributes, and "#text" or "#cdata-section" text nodes. The keys for categories, datelines,
 * images, body images and bylines may hold either one value or an array, so those fields stay as
 * raw JsonElement. Their getters decode them again on every call with a new Gson instance and
 * return a list either way. The date-visibility methods read nested options from the inherited
 * getOptions() and fall back to true. The nested static classes are plain value types for the
 * decoded entries.
 */
package app.feed;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Article extends ContentItem {
    /**
     * A JSON object whose "#text" key carries the title text.
     */
    @SerializedName("media:title")
    private MediaTitle mediaTitle;

    @SerializedName("media:description")
    private MediaDescription mediaDescription;

    /**
     * Expected to be an object wrapping a "wn:bodyimage" child, which is either one object or an
     * array of them; the other wrapped JsonElement fields below follow the same shape with their
     * own child key.
     */
    @SerializedName("wn:bodyimages")
    private JsonElement bodyImages; //unboxed as a list of BodyImage

    @SerializedName("wn:images")
    private JsonElement images; //unboxed as a list of Image

    @SerializedName("wn:bylines")
    private JsonElement bylines; //unboxed as a list of Byline

    @SerializedName("wn:datelines")
    private JsonElement datelines; //unboxed as a list of String

    /**
     * Mapped directly, since an enclosure appears as a single object with attribute-style keys.
     */
    @SerializedName("enclosure")
    private Enclosure enclosure;

    /**
     * Either a JSON array of strings or one bare string; setCategories always stores an array.
     */
    @SerializedName("category")
    private JsonElement categories; //unboxed as a list of String

    /**
     * Returns null when the key was absent. Otherwise ["news","world"] gives [news, world] and
     * "news" gives [news]. Arrays.asList gives a fixed-size list and singletonList an immutable
     * one, so callers must copy the result before adding to it.
     */
    public List<String> getCategories() {
        if (categories == null) return null;

        Gson gson = new Gson();

        if (categories.isJsonArray()) {
            return Arrays.asList(gson.fromJson(categories, String[].class));
        }
        else {
            return Collections.singletonList(gson.fromJson(categories, String.class));
        }
    }

    /**
     * Returns only the first dateline. {"wn:dateline":["Paris","Rome"]} gives "Paris",
     * {"wn:dateline":[]} gives null, and {"wn:dateline":"Paris"} gives "Paris".
     */
    public String getDateline() {
        if (datelines == null) return null;

        //we have <datelines><wn:dateline>text</wn:dateline>...</datelines> as our source material...

        JsonElement x = datelines.getAsJsonObject().get("wn:dateline");
        Gson gson = new Gson();
        if (x.isJsonArray())
            {
                List<String> datelineStrings = Arrays.asList(gson.fromJson(x, String[].class));
                //return the first item, or null
                if ((datelineStrings != null) && datelineStrings.size() > 0)
                    {
                        return datelineStrings.get(0);
                    }
                else
                    {
                        return null;
                    }
            }
        else
            {
                //not an array, just return the one, if there is one...
                return gson.fromJson(x, String.class);
            }
    }

    public Enclosure getEnclosure() {
        return enclosure;
    }

    public MediaDescription getMediaDescription() {
        return mediaDescription;
    }

    public MediaTitle getMediaTitle() {
        return mediaTitle;
    }

    @Override
    public ContentType getType() {
        return ContentType.ARTICLE;
    }

    /**
     * Unwraps the "wn:bodyimage" child, then maps an array to one BodyImage per element and a
     * single object to a one-element list. For example, {"wn:bodyimage":[{...},{...}]} yields two
     * entries. Returns null when the field is absent.
     */
    public List<BodyImage> getWnBodyImages() {
        if (bodyImages == null) return null;

        JsonElement x = bodyImages.getAsJsonObject().get("wn:bodyimage");
        Gson gson = new Gson();

        if (x.isJsonArray()) {
            return Arrays.asList(gson.fromJson(x, BodyImage[].class));
        }
        else {
            return Collections.singletonList(gson.fromJson(x, BodyImage.class));
        }
    }

    /**
     * Same unwrap-then-branch decoding as getWnBodyImages, using the "wn:byline" child.
     */
    public List<Byline> getWnBylines() {
        if (bylines == null) return null;

        JsonElement x = bylines.getAsJsonObject().get("wn:byline");
        Gson gson = new Gson();

        if (x.isJsonArray()) {
            return Arrays.asList(gson.fromJson(x, Byline[].class));
        }
        else {
            return Collections.singletonList(gson.fromJson(x, Byline.class));
        }
    }

    /**
     * Same unwrap-then-branch decoding as getWnBodyImages, using the "wn:image" child.
     */
    public List<Image> getWnImages() {
        if (images == null) return null;

        JsonElement x = images.getAsJsonObject().get("wn:image");
        Gson gson = new Gson();

        if (x.isJsonArray()) {
            return Arrays.asList(gson.fromJson(x, Image[].class));
        }
        else {
            return Collections.singletonList(gson.fromJson(x, Image.class));
        }
    }

    /**
     * The categories argument must not be null, because the for-each loop dereferences it. Each
     * string becomes a JSON string primitive inside a new array. Even a single category is stored
     * as an array, so getCategories later takes its array branch: ["sports"] reads back as
     * [sports].
     */
    public void setCategories(List<String> categories) {
        JsonArray jsonArray = new JsonArray();

        Gson gson = new Gson();
        for (String s: categories) {
            jsonArray.add(gson.toJsonTree(s));
        }

        this.categories = jsonArray;
    }

    public void setEnclosure(Enclosure enclosure) {
        this.enclosure = enclosure;
    }

    public void setMediaDescription(MediaDescription mediaDescription) {
        this.mediaDescription = mediaDescription;
    }

    public void setMediaTitle(MediaTitle mediaTitle) {
        this.mediaTitle = mediaTitle;
    }

    /**
     * Follows options → dates → published; if any link in that chain is null the time is shown, so
     * articles without options display it.
     */
    @Override
    public boolean showPublishedTimeOnAbstract() {
        if (getOptions() != null && getOptions().dates != null && getOptions().dates.published != null) {
            return getOptions().dates.published.showOnAbstract;
        }
        else return true;
    }

    /**
     * Same chain and the same default of true as the abstract variant, but reads showOnStory.
     */
    public boolean showPublishedTimeOnStory() {
        if (getOptions() != null && getOptions().dates != null && getOptions().dates.published != null) {
            return getOptions().dates.published.showOnStory;
        }
        else return true;
    }

    /**
     * Follows options → dates → updated instead of published; a missing link again means true.
     */
    @Override
    public boolean showUpdatedTimeOnAbstract() {
        if (getOptions() != null && getOptions().dates != null && getOptions().dates.updated != null) {
            return getOptions().dates.updated.showOnAbstract;
        }
        else return true;
    }

    /**
     * Story-page counterpart of showUpdatedTimeOnAbstract, also defaulting to true.
     */
    public boolean showUpdatedTimeOnStory() {
        if (getOptions() != null && getOptions().dates != null && getOptions().dates.updated != null) {
            return getOptions().dates.updated.showOnStory;
        }
        else return true;
    }

    /**
     * order is a primitive int, so it reads as 0 when "wn:order" is missing, whereas width is an
     * Integer and stays null.
     */
    public static class BodyImage {
        @SerializedName("wn:filename")
        private String filename;

        @SerializedName("wn:width")
        private Integer width;

        @SerializedName("wn:order")
        private int order;

        /**
         * Decoded into a generic map so that getCaption can pull out the "#cdata-section" entry.
         */
        @SerializedName("wn:caption")
        private Map<String, Object> caption; //a hash with #cdata-section in it

        @SerializedName("wn:credits")
        private Map<String, Object> credits; //a hash with #cdata-section in it

        /**
         * Returns null when there is no caption map or the map lacks "#cdata-section"; otherwise
         * returns the entry's toString(), so {"#cdata-section":"A view"} gives "A view".
         */
        public String getCaption() {
            if (caption != null) {
                Object cdata = caption.get("#cdata-section");
                if (cdata != null) {
                    return cdata.toString();
                }
            }
            return null;
        }

        /**
         * Mirrors getCaption, reading the "#cdata-section" entry of the credits map.
         */
        public String getCredit() {
            if (credits != null) {
                Object cdata = credits.get("#cdata-section");
                if (cdata != null) {
                    return cdata.toString();
                }
            }
            return null;
        }

        public String getWnFilename() {
            return filename;
        }

        public int getWnOrder() {
            return order;
        }

        public Integer getWnWidth() {
            return width;
        }

        public void setWnFilename(String filename) {
            this.filename = filename;
        }

        public void setWnOrder(int order) {
            this.order = order;
        }

        public void setWnWidth(Integer width) {
            this.width = width;
        }
    }

    public static class Image {
        @SerializedName("wn:title")
        private String title;

        @SerializedName("wn:itemtype")
        private String itemType;

        @SerializedName("wn:url")
        private String url;

        /**
         * Kept as a raw JsonElement so that getWnCaption can accept both shapes.
         */
        @SerializedName("wn:caption")
        private JsonElement caption; //most of the time a string, but sometimes a hash with #cdata-section in it

        /**
         * The string "Sunset" gives "Sunset", {"#cdata-section":"Sunset"} gives "Sunset", and an
         * object without that key gives null. A missing caption also returns null.
         */
        public String getWnCaption() {
            if (caption == null)
                {
                    return null;
                }
            if (caption.isJsonObject())
                {
                    JsonElement cdata = caption.getAsJsonObject().get("#cdata-section");
                    return cdata == null ? null : cdata.getAsString();
                }
            return caption.getAsString();
        }

        @SerializedName("wn:credit")
        private String credit;

        public String getWnCredit() {
            return credit;
        }

        public String getWnItemType() {
            return itemType;
        }

        public String getWnTitle() {
            return title;
        }

        public String getWnUrl() {
            return url;
        }

        public void setWnItemType(String itemType) {
            this.itemType = itemType;
        }

        public void setWnTitle(String title) {
            this.title = title;
        }

        public void setWnUrl(String url) {
            this.url = url;
        }
    }

    public static class Byline {
        @SerializedName("wn:firstname")
        private String firstName;

        @SerializedName("wn:lastname")
        private String lastName;

        @SerializedName("wn:prefix")
        private String prefix;

        @SerializedName("wn:title")
        private String title;

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getPrefix() {
            return prefix;
        }

        public String getTitle() {
            return title;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Wraps the text node that the XML-style JSON puts under "#text".
     */
    public static class MediaTitle {
        @SerializedName("#text")
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Same "#text" wrapper shape as MediaTitle, used for the description.
     */
    public static class MediaDescription {
        @SerializedName("#text")
        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    public static class Enclosure {
        @SerializedName("@url")
        private String url;

        @SerializedName("@type")
        private String type;

        @SerializedName("@length")
        private Integer length;

        public Integer getLength() {
            return length;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public void setLength(Integer length) {
            this.length = length;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
