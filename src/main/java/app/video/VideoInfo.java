package app.video;

import app.feed.VideoItem;

import com.google.gson.annotations.SerializedName;

/**
 * A live stream: the JSON of the live-stream service ({@code streamUrl}, ...) or a configured stream URL.
 * Shown like a video item (video blocks bind it as a {@link VideoItem}).
 */
public class VideoInfo extends VideoItem
{
    @SerializedName("streamUrl")
    public String streamUrl;

    /**
     * Boxed, so a missing or null "isLive" stays null and counts as not live.
     */
    @SerializedName("isLive")
    private Boolean live;

    /**
     * Has no SerializedName; Gson still maps it under its field name.
     */
    private String placeholderImageUrl;

    /**
     * Gson uses this no-arg constructor.
     */
    public VideoInfo()
    {
    }

    public VideoInfo(String streamUrl, Boolean live)
    {
        this.streamUrl = streamUrl;
        this.live = live;
    }

    public boolean isLive()
    {
        return Boolean.TRUE.equals(live);
    }

    public String getPlaceholderImageUrl()
    {
        return placeholderImageUrl;
    }

    public void setPlaceholderImageUrl(String placeholderImageUrl)
    {
        this.placeholderImageUrl = placeholderImageUrl;
    }

    /** The stream itself (a live stream has no renditions to choose from). */
    @Override
    public String getMediaUrl(boolean preferHiRes)
    {
        // preferHiRes is ignored.
        return streamUrl;
    }
}
