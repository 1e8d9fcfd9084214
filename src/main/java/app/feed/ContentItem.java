/*
 * Models one feed entry read by Gson from feed JSON, with nested types for thumbnails, GUIDs,
 * media groups, subtitles, display options and surfaceable video features. Fields whose JSON may
 * be a single object or an array are kept as raw JsonElement. Their getters parse them into typed
 * lists afresh on every call and return new objects, and the list setters write arrays back in the
 * same raw form. Static valueOf builds an article or video subclass from a Message, and toMessage
 * copies a smaller set of fields back. HTML items carry their markup in contentValue rather than
 * in the feed fields.
 */
package app.feed;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import app.platform.Platform;
import app.message.Message;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Concrete kinds are subclasses such as Article, VideoItem and HtmlItem. Each supplies getType and
 * the two abstract timestamp flags.
 */
public abstract class ContentItem {

    @SerializedName("a10:updated")
    private Date updated;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    /**
     * Kept as the raw string from the feed; valueOf fills it from Message.getPubDateString and
     * toMessage passes it back unchanged.
     */
    @SerializedName("pubDate")
    private String publishedDate;
    @SerializedName("link")
    private String link;
    /**
     * Raw options JSON; getOptions parses it on first use and keeps the result in options.
     */
    @SerializedName("wn:options")
    private JsonElement optionsJson;
    private Options options;
    @SerializedName("guid")
    private Guid guid;

    @SerializedName("wn:source")
    private String source;
    /**
     * May be one string or an array of strings in the feed; getDcCreator turns both into a list,
     * and setDcCreators always writes an array.
     */
    @SerializedName("dc:creator")
    private JsonElement dcCreators;
    /**
     * Same single-or-array shape as dcCreators, read through getMediaThumbnails and written as an
     * array by setMediaThumbnails.
     */
    @SerializedName("media:thumbnail")
    private JsonElement mediaThumbnails;
    @SerializedName("media:category")
    private MediaCategory mediaCategory;
    @SerializedName("wn:affiliateno")
    private String affiliateNumber;
    /**
     * Parsed into a new Surfaceable on each getWnSurfaceable call, so edits to the returned object
     * are not stored back here.
     */
    @SerializedName("wn:surfaceable")
    private JsonElement wnSurfaceable;
    @SerializedName("credit")
    private String credit;
    @SerializedName("wn:adClassification")
    private String adClassification;
    @SerializedName("wn:displaysize")
    private Integer displaySize;
    @SerializedName("media:group")
    private MediaGroup mediaGroup;
    @SerializedName("media:text")
    private MediaText mediaText;
    @SerializedName("isSlideshow")
    private boolean slideshow;
    @SerializedName("wn:storyid")
    private String storyId;

    /**
     * Thumbnail set in code; when present, getThumbnail returns it ahead of anything in
     * mediaThumbnails.
     */
    private Thumbnail thumbnail;

    // Fields for handling HTML items
    public String contentType = "normal";
    /**
     * htmlContent replaces both defaults, setting contentType to "HTML" and this field to the
     * markup; getmURL and setmURL read and write this same field.
     */
    public String contentValue = "url";


    public static class MediaText {
        @SerializedName("@type")
        private String type;

        @SerializedName("#text")
        private String text;

        public String getText() {
            return text;
        }

        public String getType() {
            return type;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setType(String type) {
            this.type = type;
        }
    }


    /**
     * Image reference whose width may be null when the source gave none.
     */
    public static class Thumbnail {
        @SerializedName("@width")
        private Integer width;
        @SerializedName("@url")
        private String url;

        /**
         * Keeps only images whose type equals "thumbnail" ignoring case, in input order. An image
         * with a null URL still yields an entry whose url is null, and an empty input gives an
         * empty list.
         */
        public static List<Thumbnail> extract(List<Message.MessageImage> images) {
            List<Thumbnail> thumbnails = new ArrayList<>();
            for (Message.MessageImage image : images) {
                if ("thumbnail".equalsIgnoreCase(image.getType())) {
                    Thumbnail thumbnail = new Thumbnail();
                    thumbnail.setWidth(image.getWidth());
                    if (image.getURL() != null) {
                        thumbnail.setUrl(image.getURL().toString());
                    }
                    thumbnails.add(thumbnail);
                }
            }
            return thumbnails;
        }

        /**
         * Copies width and URL only; no type is set on the returned image.
         */
        public static Message.MessageImage toImage(Thumbnail thumbnail) {
            Message.MessageImage image = new Message.MessageImage();
            image.setWidth(thumbnail.getWidth());
            image.setURL(thumbnail.getUrl());
            return image;
        }

        public String getUrl() {
            return url;
        }

        public Integer getWidth() {
            return width;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setWidth(Integer width) {
            this.width = width;
        }
    }

    public static class MediaCategory {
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
     * Item identifier; valueOf always builds it with isPermaLink false.
     */
    public static class Guid {
        @SerializedName("@isPermaLink")
        private boolean isPermaLink;
        @SerializedName("#text")
        private String text;

        /**
         * Factory used by valueOf so the flag and text are set together.
         */
        public static Guid of(boolean isPermaLink, String text) {
            Guid guid = new Guid();
            guid.setIsPermaLink(isPermaLink);
            guid.setText(text);
            return guid;
        }

        public String getText() {
            return text;
        }

        public boolean getisPermaLink() {
            return isPermaLink;
        }

        public void setIsPermaLink(boolean isPermaLink) {
            this.isPermaLink = isPermaLink;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Each subclass reports its own ContentType.
     */
    public abstract ContentType getType();

    /**
     * Builds an HtmlItem whose only content is the markup; feed fields such as title and link stay
     * null.
     */
    public static ContentItem htmlContent(String htmlContent) {
        ContentItem item = new HtmlItem();
        item.contentValue = htmlContent;
        item.contentType = "HTML";
        return item;
    }

    /**
     * Dispatches on the message type with an exact, case-sensitive match. "article" builds an
     * Article with thumbnails, at most one enclosure and a description. "video" builds a VideoItem
     * with the message subtitle. Any other type, including null, throws IllegalArgumentException.
     * Shared fields are then filled by the private valueOf.
     */
    public static ContentItem valueOf(Message message) {
        if ("article".equals(message.getType())) {
            Article article = new Article();
            List<Thumbnail> thumbnails = new ArrayList<>();
            Article.Enclosure enclosure = null;
            // Only the first non-thumbnail image becomes the enclosure. Images typed thumbnail,
            // image/jpeg and audio/mpeg give one thumbnail and an image/jpeg enclosure, and the
            // audio entry is dropped.
            for (Message.MessageImage image : message.getImages()) {
                switch (image.getType()) {
                    case "thumbnail":
                        Thumbnail thumbnail = new Thumbnail();
                        if (image.getURL() != null) {
                            thumbnail.setUrl(image.getURL().toString());
                        }
                        thumbnails.add(thumbnail);
                        break;
                    default:
                        if (enclosure == null) {
                            enclosure = new Article.Enclosure();
                            enclosure.setType(image.getType());
                            enclosure.setLength(image.getLength());
                            if (image.getURL() != null) {
                                enclosure.setUrl(image.getURL().toString());
                            }
                        }
                }
            }
            // These thumbnails carry no width. The private valueOf later replaces this list with
            // the result of Thumbnail.extract, which copies widths and matches the type ignoring
            // case.
            article.setMediaThumbnails(thumbnails);
            article.setEnclosure(enclosure);
            article.setDescription(message.getDescription());
            return valueOf(article, message);
        } else if ("video".equals(message.getType())) {
            VideoItem videoItem = new VideoItem();
            videoItem.setMediaSubtitle(message.getSubtitle());
            return valueOf(videoItem, message);
        }
        throw new IllegalArgumentException("Unsupported message type : " + message.getType());
    }

    /**
     * Copies link, title, both dates, one thumbnail image and, for articles, the description.
     * GUID, media group, credit, source and story id are not carried, so a round trip through
     * valueOf keeps less than the item held.
     */
    public static Message toMessage(ContentItem item) {
        Message message = new Message();
        message.setLink(item.getLink());
        message.setTitle(item.getTitle());
        message.setPubDate(item.getPublishedDate());
        message.setUpdated(item.getUpdated());

        // Goes through getThumbnail, so an explicitly set thumbnail wins over the first media
        // thumbnail; with neither, images are left unset.
        Thumbnail thumbnail = item.getThumbnail();
        if (thumbnail != null) {
            message.setImages(Collections.singletonList(Thumbnail.toImage(thumbnail)));
        }
        if (item instanceof Article) {
            message.setDescription(((Article) item).getDescription());
        }
        return message;
    }

    /**
     * Fills the fields shared by articles and videos. It also replaces any thumbnail list the
     * caller set, so this call must come after the subtype-specific setup.
     */
    private static ContentItem valueOf(ContentItem item, Message message) {
        // A media group is built only when the message has media. The message subtitle goes
        // straight into the public subtitle field, so getMediaSubtitle returns it without parsing.
        if (message.getMedia() != null) {
            MediaGroup group = new MediaGroup();
            group.setMediaContents(MediaGroup.MediaContent.valueOf(message.getMedia()));
            group.subtitle = message.getSubtitle();
            item.setMediaGroup(group);
        }
        // When the message has no GUID the title is used instead, so two such messages with the
        // same title get equal GUID text.
        item.setGuid(Guid.of(false, message.getGuid()));
        if (Objects.isNull(item.getGuid().getText())) {
            item.setGuid(Guid.of(false, message.getTitle()));
        }
        // With no message link the item link is left as it was, not cleared.
        if (message.getLink() != null) {
            item.setLink(message.getLink().toString());
        }
        item.setStoryId(message.getStoryId());
        item.setCredit(message.getCredit());
        item.setTitle(message.getTitle());
        item.setPublishedDate(message.getPubDateString());
        item.setUpdated(message.getUpdated());
        item.setDescription(message.getDescription());
        item.setSource(message.getSource());
        item.setMediaThumbnails(Thumbnail.extract(message.getImages()));
        return item;
    }

    public String getAdClassification() {
        return adClassification;
    }

    public String getAffiliateNumber() {
        return affiliateNumber;
    }

    public String getCredit() {
        return credit;
    }

    /**
     * Parses afresh on each call. An array yields a fixed-size list from Arrays.asList, and a
     * single string yields a one-element list. A null field yields an empty list, because Gson
     * returns null for a null element.
     */
    public List<String> getDcCreator() {
        List<String> dcCreator;
        Gson gson = new Gson();
        if (dcCreators != null && dcCreators.isJsonArray()) {
            String[] creators = gson.fromJson(dcCreators, String[].class);
            dcCreator = Arrays.asList(creators);
        } else {
            String creator = gson.fromJson(dcCreators, String.class);
            dcCreator = creator == null ? Collections.emptyList() : Collections.singletonList(creator);
        }

        return dcCreator;
    }

    public String getDescription() {
        return description;
    }

    public Integer getDisplaySize() {
        return displaySize;
    }

    public Guid getGuid() {
        return guid;
    }

    public String getLink() {
        return link;
    }

    public MediaCategory getMediaCategory() {
        return mediaCategory;
    }

    /**
     * Same shape handling as getDcCreator, but a missing value gives a one-element list holding
     * null rather than an empty list; getThumbnail checks for that null.
     */
    public List<Thumbnail> getMediaThumbnails() {
        List<Thumbnail> thumbnails;
        Gson gson = new Gson();
        if (mediaThumbnails != null && mediaThumbnails.isJsonArray()) {
            Thumbnail[] mediaThumbnailsJson = gson.fromJson(mediaThumbnails, Thumbnail[].class);
            thumbnails = Arrays.asList(mediaThumbnailsJson);
        } else {
            Thumbnail mediaThumbnailJson = gson.fromJson(mediaThumbnails, Thumbnail.class);
            thumbnails = Collections.singletonList(mediaThumbnailJson);
        }
        return thumbnails;
    }

    public MediaGroup getMediaGroup() {
        return mediaGroup;
    }

    public MediaText getMediaText() {
        return mediaText;
    }

    /**
     * Parsed lazily and cached. If parsing throws, the error is logged, options stays null and the
     * next call tries again. A null optionsJson also leaves options null, so every later call
     * re-runs the parse.
     */
    public Options getOptions() {
        if (options == null) {
            try {
                options = new Gson().fromJson(optionsJson, Options.class);
            } catch (Exception e) {
                Log.e("", "");
            }
        }
        return options;
    }

    public String getPublishedDate() {
        return publishedDate;
    }

    public String getSource() {
        return source;
    }

    public String getStoryId() {
        return storyId;
    }

    /**
     * Order of choice: the explicit thumbnail, then the first media thumbnail if it is not null,
     * else null. Each getMediaThumbnails call re-parses the JSON, so one lookup can parse up to
     * three times.
     */
    public Thumbnail getThumbnail() {
        if (thumbnail != null) {
            return thumbnail;
        } else if (getMediaThumbnails() != null && getMediaThumbnails().size() > 0) {
            Thumbnail thumbnail = getMediaThumbnails().get(0);
            if (thumbnail != null) {
                return thumbnail;
            }
        }
        return null;
    }

    public String getTitle() {
        return title;
    }

    public Date getUpdated() {
        return updated;
    }

    /**
     * Returns null when the feed had no wn:surfaceable; otherwise builds a fresh object each time.
     */
    public Surfaceable getWnSurfaceable() {
        if (wnSurfaceable == null) {
            return null;
        }
        return new Gson().fromJson(wnSurfaceable, Surfaceable.class);
    }

    /**
     * True when some media content URL contains ".m3u8" and its duration is exactly 0; a null
     * duration does not count. A content at x.m3u8 with duration 0 returns true, and the same URL
     * with duration 120 does not.
     */
    public boolean hasLiveStream() {
        MediaGroup mediaGroup = getMediaGroup();
        if (mediaGroup != null) {
            for (MediaGroup.MediaContent mediaContent : mediaGroup.getMediaContents()) {
                String url = mediaContent.getUrl();
                if (url != null && url.contains(".m3u8")) {
                    Integer duration = mediaContent.getDuration();
                    if (duration != null && duration == 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Looser than hasLiveStream: any URL containing ".m3u8" or "mp4" anywhere matches, whatever
     * the duration. Both clip.mp4 and a path with /mp4/ in it count.
     */
    public boolean hasPlayableVideo() {
        MediaGroup mediaGroup = getMediaGroup();
        if (mediaGroup != null) {
            for (MediaGroup.MediaContent mediaContent : mediaGroup.getMediaContents()) {
                String url = mediaContent.getUrl();
                if (url != null && (url.contains(".m3u8") || url.contains("mp4"))) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isSlideshow() {
        return slideshow;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }


    public void setCredit(String credit) {
        this.credit = credit;
    }

    /**
     * Stores a JSON array even for one creator, so getDcCreator takes its array branch. The list
     * must not be null, since the for-each would throw NullPointerException.
     */
    public void setDcCreators(List<String> dcCreator) {
        JsonArray jsonarray = new JsonArray();
        Gson gson = new Gson();
        for (String creator : dcCreator) {
            JsonElement jsonObject = gson.toJsonTree(creator);
            jsonarray.add(jsonObject);
        }
        this.dcCreators = jsonarray;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplaySize(Integer displaySize) {
        this.displaySize = displaySize;
    }

    public void setGuid(Guid guid) {
        this.guid = guid;
    }

    public void setIsSlideshow(boolean slideshow) {
        this.slideshow = slideshow;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMediaCategory(MediaCategory mediaCategory) {
        this.mediaCategory = mediaCategory;
    }

    public void setMediaGroup(MediaGroup mediaGroup) {
        this.mediaGroup = mediaGroup;
    }

    public void setMediaText(MediaText mediaText) {
        this.mediaText = mediaText;
    }

    /**
     * Each Thumbnail is turned into a JSON tree, so later changes to the passed objects do not
     * reach the stored array. The list must not be null.
     */
    public void setMediaThumbnails(List<Thumbnail> thumbnails) {
        JsonArray jsonarray = new JsonArray();
        Gson gson = new Gson();
        for (Thumbnail thumbnail : thumbnails) {
            JsonElement jsonObject = gson.toJsonTree(thumbnail);
            jsonarray.add(jsonObject);
        }
        this.mediaThumbnails = jsonarray;
    }

    public void setPublishedDate(String publishedDate) {
        this.publishedDate = publishedDate;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public void setThumbnail(Thumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    /**
     * Kept as JSON so getWnSurfaceable reads it back the same way it reads feed data.
     */
    public void setWnSurfaceable(Surfaceable surfaceable) {
        this.wnSurfaceable = new Gson().toJsonTree(surfaceable);
    }

    public String getContentType() {
        return contentType;
    }

    // Getters and setters for the HTML type
    public String getmURL() {
        return contentValue;
    }

    public void setmURL(String url) {
        this.contentValue = url;
    }


    /**
     * Holds media:content entries and subtitles as raw JSON, turned into typed objects by
     * getMediaContents and getMediaSubtitle.
     */
    public static class MediaGroup {
        /**
         * Serves both as the cache for getMediaSubtitle and as the slot that valueOf fills
         * directly from a Message.
         */
        public Subtitle subtitle;
        @SerializedName("media:content")
        private JsonElement mediaContents;
        @SerializedName("media:subTitle")
        private JsonElement mediaSubtitles;

        /**
         * Copies each message media entry field by field, with its URL as a string. Every entry
         * must have a non-null URL here, because toString is called on it.
         */
        public static List<MediaContent> valueOf(List<app.message.MediaContent> contents) {
            List<MediaContent> mediaContents = new ArrayList<>();
            for (app.message.MediaContent mediaContent : contents) {
                MediaContent content = new MediaContent();
                content.setBitrate(mediaContent.getBitrate());
                content.setFileSize(mediaContent.getFileSize());
                content.setHeight(mediaContent.getHeight());
                content.setMedium(mediaContent.getMedium());
                content.setType(mediaContent.getType());
                content.setUrl(mediaContent.getURL().toString());
                content.setWidth(mediaContent.getWidth());
                mediaContents.add(content);
            }
            return mediaContents;
        }

        /**
         * Null gives an empty list, an array gives a fixed-size list, and a single object gives a
         * one-element list. Each call builds new MediaContent objects.
         */
        public List<MediaContent> getMediaContents() {

            if (mediaContents == null) {
                return Collections.emptyList();
            }
            Gson gson = new Gson();
            if (mediaContents.isJsonArray()) {
                MediaContent[] contents = gson.fromJson(mediaContents, MediaContent[].class);
                return Arrays.asList(contents);
            }
            MediaContent content = gson.fromJson(mediaContents, MediaContent.class);
            return Collections.singletonList(content);
        }

        /**
         * Resolves once and caches: from an array the first element is kept, from a single object
         * that object. Any parse failure, including a missing media:subTitle, is logged and leaves
         * subtitle null, so later calls try again.
         */
        public Subtitle getMediaSubtitle() {
            if (subtitle == null) {
                try {
                    Gson gson = new Gson();
                    if (mediaSubtitles.isJsonArray()) {
                        Subtitle[] contents = gson.fromJson(mediaSubtitles, Subtitle[].class);
                        if (contents != null && contents.length > 0) {
                            subtitle = contents[0];
                        }
                    } else {
                        Subtitle content = gson.fromJson(mediaSubtitles, Subtitle.class);
                        if (content != null) {
                            subtitle = content;
                        }
                    }
                } catch (Exception e) {
                    Log.e("VideoClip", "Error in parsing mediaSubtitle object");
                }
            }
            return subtitle;
        }

        /**
         * Always stores an array, matching the array branch of getMediaContents; toJsonTree makes
         * copies of the passed entries.
         */
        public void setMediaContents(List<MediaContent> mediaContentsToSet) {
            JsonArray jsonarray = new JsonArray();
            Gson gson = new Gson();
            for (MediaContent mediaContentToSet : mediaContentsToSet) {
                JsonElement jsonObject = gson.toJsonTree(mediaContentToSet);
                jsonarray.add(jsonObject);
            }
            this.mediaContents = jsonarray;
        }

        /**
         * One media rendition; attributes are boxed, so absent values stay null rather than 0.
         */
        public static class MediaContent {
            @SerializedName("@medium")
            private String medium;
            @SerializedName("@url")
            private String url;

            @SerializedName("@fileSize")
            private Long fileSize;

            @SerializedName("@bitrate")
            private Long bitrate;

            @SerializedName("@width")
            private Integer width;

            @SerializedName("@height")
            private Integer height;

            @SerializedName("@type")
            private String type;

            @SerializedName("@duration")
            private Integer duration;

            @SerializedName("media:player")
            private MediaPlayer player;

            /**
             * A null URL is carried over as null. Duration and player are not copied, so for these
             * entries getBitrate gives the copied bitrate or 0, and hasLiveStream finds no live
             * stream.
             */
            public static MediaContent valueOf(app.message.MediaContent mediaContent) {
                MediaContent content = new MediaContent();
                content.setBitrate(mediaContent.getBitrate());
                content.setFileSize(mediaContent.getFileSize());
                content.setHeight(mediaContent.getHeight());
                content.setMedium(mediaContent.getMedium());
                content.setType(mediaContent.getType());
                URL url = mediaContent.getURL();
                content.setUrl(url != null ? url.toString() : null);
                content.setWidth(mediaContent.getWidth());
                return content;
            }

            public Long getBitrate() {

                // Without an explicit bitrate, derive it from file size and duration;
                // otherwise fall back to 0.
                if (bitrate == null && fileSize != null && duration!=null && duration > 0) {
                    // Integer division truncates at each step: fileSize 1,000,000 and duration 3
                    // give 8,000,000 / 3 = 2,666,666, then / 1000 = 2,666.
                    return (fileSize * 8) / duration / 1000;
                }
                return bitrate != null ? bitrate : 0;
            }

            public Integer getDuration() {
                return duration;
            }

            public Long getFileSize() {
                return fileSize;
            }

            public Integer getHeight() {
                return height;
            }

            public MediaPlayer getMediaPlayer() {
                return player;
            }

            public String getMedium() {
                return medium;
            }

            public String getType() {
                return type;
            }

            public String getUrl() {
                return url;
            }

            public Integer getWidth() {
                return width;
            }

            public void setBitrate(Long bitrate) {
                this.bitrate = bitrate;
            }

            public void setDuration(Integer duration) {
                this.duration = duration;
            }

            public void setFileSize(Long fileSize) {
                this.fileSize = fileSize;
            }

            public void setHeight(Integer height) {
                this.height = height;
            }

            public void setMediaPlayer(MediaPlayer player) {
                this.player = player;
            }

            public void setMedium(String medium) {
                this.medium = medium;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setWidth(Integer width) {
                this.width = width;
            }

            /**
             * Order follows the input, and an empty input gives an empty list; this is the builder
             * ContentItem.valueOf uses.
             */
            public static List<MediaContent> valueOf(List<app.message.MediaContent> mediaContents) {
                List<MediaContent> contents = new ArrayList<>();
                for (app.message.MediaContent mediaContent : mediaContents) {
                    contents.add(MediaContent.valueOf(mediaContent));
                }
                return contents;
            }

            /**
             * Holds only the URL attribute of media:player.
             */
            public static class MediaPlayer {

                @SerializedName("@url")
                private String url;

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }
            }
        }

    }

    /**
     * Display flags from wn:options, filled only by Gson. Absent flags read as false because they
     * are primitive booleans.
     */
    public static class Options {

        @SerializedName("wn:date")
        PublishDates dates;

        public static class PublishDates {

            @SerializedName("wn:published")
            PublishFlags published;

            @SerializedName("wn:updated")
            PublishFlags updated;

            public static class PublishFlags {

                @SerializedName("wn:showonabstract")
                public boolean showOnAbstract;
                @SerializedName("wn:showonclip")
                public boolean showOnClip;
                @SerializedName("wn:showonstory")
                public boolean showOnStory;

            }
        }
    }


    /**
     * Each subclass supplies this flag; showOnAbstract in the parsed Options carries the matching
     * feed values.
     */
    public abstract boolean showPublishedTimeOnAbstract();

    /**
     * Companion to the published-time flag, for the updated time.
     */
    public abstract boolean showUpdatedTimeOnAbstract();

    /**
     * Subtitle track entry; urlString is the raw href and is not checked as a URL.
     */
    public static class Subtitle {
        @SerializedName("@type")
        private String type;
        @SerializedName("@lang")
        private String language;
        @SerializedName("@href")
        private String urlString;

        public String getLanguage() {
            return language;
        }

        public String getType() {
            return type;
        }

        public String getUrlString() {
            return urlString;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUrlString(String urlString) {
            this.urlString = urlString;
        }
    }

    /**
     * Wraps wn:feature entries, which may be one object or an array. Only features typed clip
     * become VideoItems, and every lookup parses them again.
     */
    public static class Surfaceable {
        @SerializedName("wn:feature")
        private JsonElement features;

        /**
         * Goes through the one-argument getVideoClip, so no platform check applies.
         */
        public boolean containsVideoClip(boolean passesNoDrm) {
            return getVideoClip(passesNoDrm) != null;
        }

        /**
         * Returns the first clip whose getFallbackVideo is non-null for these arguments, or null.
         * Features that are not clips are skipped.
         */
        public VideoItem getFallbackVideoClip(boolean passesNoDRM, Platform platform) {
            for (Feature feature : getFeatures()) {
                VideoItem videoItem = feature.getItem();
                if (videoItem != null && videoItem.getFallbackVideo(passesNoDRM, platform) != null) {
                    return videoItem;
                }
            }
            return null;
        }

        /**
         * A JSON object is treated as one feature; anything else is parsed as an array, giving a
         * fixed-size list.
         */
        public List<Feature> getFeatures() {
            if (features == null) {
                return Collections.emptyList();
            }
            Gson gson = new Gson();
            List<Feature> mediaFeatures;
            if (features.isJsonObject()) {
                Feature mediaFeature = gson.fromJson(features, Feature.class);
                mediaFeatures = Collections.singletonList(mediaFeature);
            } else {
                Feature[] mediaFeatureArray = gson.fromJson(features, Feature[].class);
                mediaFeatures = Arrays.asList(mediaFeatureArray);
            }
            return mediaFeatures;
        }

        /**
         * Walks the clips in order and returns the first non-null pickByResolution result, or null
         * when none has one. Features that are not clips are skipped.
         */
        public MediaGroup.MediaContent getMediaContent(boolean passesNoDrm) {
            MediaGroup.MediaContent mediaContent = null;
            for (Feature feature : getFeatures()) {
                VideoItem item = feature.getItem();
                if (item == null) {
                    continue;
                }
                mediaContent = item.pickByResolution(passesNoDrm);
                if (mediaContent != null ) {
                    break;
                }
            }
            return mediaContent;
        }

        /**
         * Selects by getCloudVideo rather than pickByResolution, so it can return a different clip
         * than the one-argument overload.
         */
        public VideoItem getVideoClip(boolean passesNoDrm, Platform platform) {
            for (Feature feature : getFeatures()) {
                VideoItem videoItem = feature.getItem();
                if (videoItem != null && videoItem.getCloudVideo(passesNoDrm, platform) != null) {
                    return videoItem;
                }
            }
            return null;

        }

        /**
         * Same first-match walk as getMediaContent, but it returns the clip rather than its
         * content.
         */
        public VideoItem getVideoClip(boolean passesNoDrm) {
            for (Feature feature : getFeatures()) {
                VideoItem videoItem = feature.getItem();
                if (videoItem != null && videoItem.pickByResolution(passesNoDrm) != null) {
                    return videoItem;
                }
            }
            return null;
        }

        public static class Feature {
            @SerializedName("wn:type")
            private String type;

            @SerializedName("item")
            private JsonElement item;

            /**
             * Matches "clip" ignoring case. Every call builds a fresh VideoItem, so two calls
             * never return the same object.
             */
            public VideoItem getItem() {
                return "clip".equalsIgnoreCase(type) ? new Gson().fromJson(item, VideoItem.class) : null;
            }
        }
    }
}
