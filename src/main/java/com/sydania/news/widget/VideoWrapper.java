/*
 * Captures everything the player needs from a video item at construction time, so later network
 * changes do not alter the chosen URLs, and carries mutable playback state alongside. The public
 * constructor reads the item once. The Parcel constructor and writeToParcel move the same twelve
 * fields in the same order, so the wrapper survives being parceled.
 */
package com.sydania.news.widget;

import android.os.Parcel;
import android.os.Parcelable;

import app.feed.ContentItem;
import app.feed.VideoItem;
import app.platform.Platform;
import app.util.NetworkUtils;
import app.video.VideoInfo;

/**
 * What the video view plays: the URLs of a video item or live stream, taken when wrapped, and the state of its
 * playback (start position, resume flag, the 10 % buckets of progress already reported).
 */
public class VideoWrapper implements Parcelable
{
    public static final Creator<VideoWrapper> CREATOR = new Creator<VideoWrapper>()
    {
        @Override
        public VideoWrapper createFromParcel(Parcel in)
        {
            return new VideoWrapper(in);
        }

        @Override
        public VideoWrapper[] newArray(int size)
        {
            return new VideoWrapper[size];
        }
    };

    private final String videoUrl;
    private final String fallbackVideoUrl;
    private final String subtitleUrl;
    private final String placeholderImageUrl;
    private final String title;
    private final Integer id;
    private final String affiliateNumber;
    private final boolean stream;
    private final boolean live;
    private long startTime;
    private boolean resume;
    /**
     * One bit per reported 10 % progress bucket, in bits 0 to 9; all ten set gives 0x3FF.
     */
    private int videoProgressBitmap;

    public VideoWrapper(VideoItem video)
    {
        // The connection type is read once and decides which media URL and fallback URL the item
        // returns.
        boolean broadband = NetworkUtils.isBroadband();
        videoUrl = video.getMediaUrl(broadband);
        // VideoInfo items get no fallback URL; other items ask for the Android fallback for the
        // same connection type.
        fallbackVideoUrl = video instanceof VideoInfo ? null : video.getFallbackUrl(broadband, Platform.ANDROID);
        ContentItem.Subtitle subtitle = video.getMediaSubtitle();
        subtitleUrl = subtitle != null ? subtitle.getUrlString() : null;
        ContentItem.Thumbnail thumbnail = video.getThumbnail();
        // VideoInfo supplies its own placeholder; other items use their thumbnail URL, or null
        // when there is no thumbnail.
        placeholderImageUrl = video instanceof VideoInfo ? ((VideoInfo) video).getPlaceholderImageUrl()
                : thumbnail != null ? thumbnail.getUrl() : null;
        title = video.getTitle();
        id = video.getId();
        affiliateNumber = video.getAffiliateNumber();
        // Any VideoInfo counts as a stream but is live only when it says so; other items are both
        // stream and live exactly when they have a live stream.
        stream = video instanceof VideoInfo || video.hasLiveStream();
        live = video instanceof VideoInfo ? ((VideoInfo) video).isLive() : video.hasLiveStream();
    }

    private VideoWrapper(Parcel in)
    {
        videoUrl = in.readString();
        fallbackVideoUrl = in.readString();
        subtitleUrl = in.readString();
        placeholderImageUrl = in.readString();
        title = in.readString();
        // readValue and writeValue keep a null id, which a plain int could not.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        affiliateNumber = in.readString();
        stream = in.readInt() != 0;
        live = in.readInt() != 0;
        startTime = in.readLong();
        resume = in.readInt() != 0;
        videoProgressBitmap = in.readInt();
    }

    /** 0 for an HLS (own-hosted or live) stream, 1 for a progressive file. */
    public int getVideoType()
    {
        // A stream, or a URL containing .m3u8, gives 0: a non-stream item at .../index.m3u8 gives
        // 0 and one at .../clip.mp4 gives 1.
        return stream || (videoUrl != null && videoUrl.contains(".m3u8")) ? 0 : 1;
    }

    public boolean isLive()
    {
        return live;
    }

    public boolean isStream()
    {
        return stream;
    }

    public String getVideoUrl()
    {
        return videoUrl;
    }

    public String getFallbackVideoUrl()
    {
        return fallbackVideoUrl;
    }

    public String getSubtitleURL()
    {
        return subtitleUrl;
    }

    public String getPlaceholderImageUrl()
    {
        return placeholderImageUrl;
    }

    public String getTitle()
    {
        return title;
    }

    public Integer getId()
    {
        return id;
    }

    public String getAffiliateNumber()
    {
        return affiliateNumber;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public boolean isResume()
    {
        return resume;
    }

    public void setResume(boolean resume)
    {
        this.resume = resume;
    }

    public int getVideoProgressBitmap()
    {
        return videoProgressBitmap;
    }

    public void setVideoProgressBitmap(int videoProgressBitmap)
    {
        this.videoProgressBitmap = videoProgressBitmap;
    }

    /** Whether all ten progress buckets were reported. */
    public boolean isVideoProgress100()
    {
        // True only when bits 0 to 9 are all set and no other bits are; 0x1FF, nine buckets, gives
        // false.
        return videoProgressBitmap == 0x3FF;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order here must match the Parcel constructor field for field.
        dest.writeString(videoUrl);
        dest.writeString(fallbackVideoUrl);
        dest.writeString(subtitleUrl);
        dest.writeString(placeholderImageUrl);
        dest.writeString(title);
        dest.writeValue(id);
        dest.writeString(affiliateNumber);
        dest.writeInt(stream ? 1 : 0);
        dest.writeInt(live ? 1 : 0);
        dest.writeLong(startTime);
        dest.writeInt(resume ? 1 : 0);
        dest.writeInt(videoProgressBitmap);
    }
}
