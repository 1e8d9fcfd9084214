/*
 * Collects one RSS item's fields as the parser meets them, and gives type tests and video URL
 * lookups over its MediaContent list. The parser copies the item when it ends and clears this
 * object for the next one; clear puts fresh lists in place, so lists taken earlier through the
 * getters stay as they were. The static helpers toUrl, toInteger and toLong also serve
 * MediaContent and MessageImage, and each turns blank, malformed or out-of-range text into null
 * instead of an exception.
 */
package app.message;

import app.feed.ContentItem;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One RSS item while the RSS parser reads it: the parser fills it, {@link #copy()} keeps a snapshot and
 * {@link #clear()} resets it for the next item. String setters parse numbers, URLs and dates leniently
 * (a value that does not parse becomes null).
 */
public class Message
{
    public static final String TYPE_ARTICLE = "article";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_AUDIO = "audio";
    public static final String TYPE_WEATHER = "weather";

    /**
     * Tried in this order, most detailed first. SimpleDateFormat.parse(String) may stop before the
     * end of the text, so with "yyyy-MM-dd" first a value such as "2024-12-10T22:00:00Z" would
     * parse as midnight and lose its time. XXX accepts both "Z" and offsets such as "+01:00".
     */
    private static final String[] ISO_DATE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"};

    /**
     * Every new or cleared item starts as an article until the parser sets another type.
     */
    private String type = TYPE_ARTICLE;
    private String title;
    private URL link;
    private String linkTarget;
    private String description;
    private String credit;
    private String storyId;
    private String pubDate;
    private Date updated;
    private String category;
    private String guid;
    private String source;
    private String mediaId;
    private ContentItem.Subtitle subtitle;
    /**
     * Neither list is ever null: clear and setImages always put a list in place.
     */
    private List<MessageImage> images = new ArrayList<>();
    private List<MediaContent> media = new ArrayList<>();

    public Message copy()
    {
        // The copy gets its own lists, so adding to this item after the copy leaves the copy
        // unchanged; the image and media objects in them are shared between both.
        Message copy = new Message();
        copy.type = type;
        copy.title = title;
        copy.link = link;
        copy.linkTarget = linkTarget;
        copy.description = description;
        copy.credit = credit;
        copy.storyId = storyId;
        copy.pubDate = pubDate;
        copy.updated = updated;
        copy.category = category;
        copy.guid = guid;
        copy.source = source;
        copy.mediaId = mediaId;
        copy.subtitle = subtitle;
        copy.images = new ArrayList<>(images);
        copy.media = new ArrayList<>(media);
        return copy;
    }

    public void clear()
    {
        type = TYPE_ARTICLE;
        title = null;
        link = null;
        linkTarget = null;
        description = null;
        credit = null;
        storyId = null;
        pubDate = null;
        updated = null;
        category = null;
        guid = null;
        source = null;
        mediaId = null;
        subtitle = null;
        // New lists rather than clearing the old ones, so a copy or a list handed out by a getter
        // keeps its entries.
        images = new ArrayList<>();
        media = new ArrayList<>();
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public boolean isMedia()
    {
        // An item whose type is none of the four constants is neither media, article nor weather.
        return TYPE_VIDEO.equals(type) || TYPE_AUDIO.equals(type);
    }

    public boolean isArticle()
    {
        return TYPE_ARTICLE.equals(type);
    }

    public boolean isWeather()
    {
        return TYPE_WEATHER.equals(type);
    }

    public List<MediaContent> getMedia()
    {
        return media;
    }

    public void addMedia(MediaContent content)
    {
        media.add(content);
    }

    /** URL of the lowest-bitrate video entry (the media list is sorted by bitrate). */
    public URL getLoResMediaURL()
    {
        // Walks the list in the order addMedia built it and returns the first entry that is a
        // video and has a URL; entries whose URL did not parse are skipped. The result is null
        // when no entry qualifies.
        for (MediaContent content : media)
        {
            if (content.isVideo() && content.getURL() != null)
            {
                return content.getURL();
            }
        }
        return null;
    }

    /** URL of the highest-bitrate video entry (the media list is sorted by bitrate). */
    public URL getHiResMediaURL()
    {
        // Same test as getLoResMediaURL, walking from the last entry back to the first.
        for (int i = media.size() - 1; i >= 0; i--)
        {
            MediaContent content = media.get(i);
            if (content.isVideo() && content.getURL() != null)
            {
                return content.getURL();
            }
        }
        return null;
    }

    public URL getLink()
    {
        return link;
    }

    public void setLink(String link)
    {
        // Blank or malformed text sets the link to null and replaces any earlier link.
        this.link = toUrl(link);
    }

    public void setLink(URL link)
    {
        this.link = link;
    }

    public String getLinkTarget()
    {
        return linkTarget;
    }

    public void setLinkTarget(String linkTarget)
    {
        this.linkTarget = linkTarget;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title == null ? null : title.trim();
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description == null ? null : description.trim();
    }

    public String getCredit()
    {
        return credit;
    }

    public void setCredit(String credit)
    {
        this.credit = credit;
    }

    public String getStoryId()
    {
        return storyId;
    }

    public void setStoryId(String storyId)
    {
        this.storyId = storyId;
    }

    /** The pubDate text as in the feed (RFC-822). */
    public String getPubDateString()
    {
        return pubDate;
    }

    public void setPubDate(String pubDate)
    {
        // Kept as trimmed text and not parsed, unlike the updated date.
        this.pubDate = pubDate == null ? null : pubDate.trim();
    }

    public Date getUpdated()
    {
        return updated;
    }

    /** Atom/ISO-8601 date text, e.g. 2024-12-10T22:00:00Z. */
    public void setUpdated(String updated)
    {
        // Example: "2024-12-10T22:00:00Z" fails the first pattern because it has no milliseconds,
        // then matches the second, where XXX reads Z as UTC. Text that matches no pattern sets
        // null.
        this.updated = parseIsoDate(updated);
    }

    public void setUpdated(Date updated)
    {
        this.updated = updated;
    }

    public String getCategory()
    {
        return category;
    }

    public void setCategory(String category)
    {
        this.category = category;
    }

    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String guid)
    {
        this.guid = guid == null ? null : guid.trim();
    }

    public String getSource()
    {
        return source;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public String getMediaId()
    {
        return mediaId;
    }

    public void setMediaId(String mediaId)
    {
        this.mediaId = mediaId;
    }

    public ContentItem.Subtitle getSubtitle()
    {
        return subtitle;
    }

    public void setSubtitle(ContentItem.Subtitle subtitle)
    {
        this.subtitle = subtitle;
    }

    public List<MessageImage> getImages()
    {
        return images;
    }

    public void setImages(List<MessageImage> images)
    {
        // Copies the given list, so later changes to the caller's list do not reach this item;
        // null gives an empty list.
        this.images = images == null ? new ArrayList<MessageImage>() : new ArrayList<>(images);
    }

    public void addImage(MessageImage image)
    {
        images.add(image);
    }

    @Override
    public String toString()
    {
        return "Message{type=" + type + ", guid=" + guid + ", title=" + title + ", link=" + link
                + ", images=" + images.size() + ", media=" + media.size() + "}";
    }

    static URL toUrl(String value)
    {
        // Null, empty or whitespace-only text gives null without trying to build a URL.
        if (value == null || value.trim().isEmpty())
        {
            return null;
        }
        try
        {
            return new URL(value.trim());
        }
        catch (MalformedURLException e)
        {
            return null;
        }
    }

    static Integer toInteger(String value)
    {
        try
        {
            // Trimmed first; "12.5", "", or a value outside the int range throw
            // NumberFormatException and give null.
            return value == null ? null : Integer.valueOf(value.trim());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    static Long toLong(String value)
    {
        try
        {
            return value == null ? null : Long.valueOf(value.trim());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    static Date parseIsoDate(String value)
    {
        if (value == null)
        {
            return null;
        }
        String text = value.trim();
        for (String pattern : ISO_DATE_FORMATS)
        {
            // A new formatter for each attempt, as SimpleDateFormat keeps parse state. UTC only
            // matters for the two patterns without a zone: "yyyy-MM-ddTHH:mm:ss" and "yyyy-MM-dd"
            // are read as UTC times.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try
            {
                return format.parse(text);
            }
            catch (ParseException ignored)
            {
                // try the next pattern
            }
        }
        return null;
    }

    /**
     * An image of an item: enclosure, media:thumbnail, thumbnail or CMS image.
     */
    public static class MessageImage
    {
        /**
         * setType(null) puts this default back, so getType never returns null.
         */
        private String type = "image";
        private URL url;
        private Integer length;
        private Integer width;
        private Integer height;
        /**
         * Kept as raw text, unlike the numeric size fields, which are parsed.
         */
        private String size;

        /** The image type ("thumbnail", a MIME type, or "image" when the feed gives none). */
        public String getType()
        {
            return type;
        }

        public void setType(String type)
        {
            this.type = type == null ? "image" : type;
        }

        public URL getURL()
        {
            return url;
        }

        public void setURL(String url)
        {
            this.url = toUrl(url);
        }

        public Integer getLength()
        {
            return length;
        }

        public void setLength(String length)
        {
            this.length = toInteger(length);
        }

        public Integer getWidth()
        {
            return width;
        }

        public void setWidth(String width)
        {
            this.width = toInteger(width);
        }

        public void setWidth(Integer width)
        {
            this.width = width;
        }

        public Integer getHeight()
        {
            return height;
        }

        public void setHeight(String height)
        {
            this.height = toInteger(height);
        }

        public String getSize()
        {
            return size;
        }

        public void setSize(String size)
        {
            this.size = size;
        }

        @Override
        public String toString()
        {
            return "MessageImage{" + type + ", " + url + "}";
        }
    }
}
