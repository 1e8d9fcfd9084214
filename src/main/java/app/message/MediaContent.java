/*
 * Holds one MRSS media entry that the RSS parser fills through string setters and that Message
 * keeps in its media list. Numeric and URL setters parse through Message's lenient helpers, so
 * text that does not parse leaves the field null rather than throwing. isVideo decides whether
 * Message's lo-res and hi-res lookups pick this entry.
 */
package app.message;

import java.net.URL;
import java.util.Comparator;

/**
 * One MRSS {@code <media:content>} entry of an RSS item, as read by the RSS parser.
 */
public class MediaContent
{
    private URL url;
    private String type;
    private Long fileSize;
    private Integer duration;
    private String medium;
    private Integer width;
    private Integer height;
    private Long bitrate;

    /**
     * Stateless, so one shared instance serves every caller; Long.compare avoids the overflow that
     * subtracting two longs could give. Example: bitrates null and 500 compare as 0 and 500, so
     * the entry without a bitrate sorts first.
     */
    private static final Comparator<MediaContent> COMPARATOR = new Comparator<MediaContent>()
    {
        @Override
        public int compare(MediaContent a, MediaContent b)
        {
            long first = a.bitrate == null ? 0 : a.bitrate;
            long second = b.bitrate == null ? 0 : b.bitrate;
            return Long.compare(first, second);
        }
    };

    /** Sorts by bitrate, lowest first (no bitrate counts as 0). */
    public static Comparator<MediaContent> getComparator()
    {
        return COMPARATOR;
    }

    /**
     * Any one of three tests is enough: medium "video" in any case, a MIME type such as
     * "VIDEO/MP4" (lowercased before the prefix check), or an HLS stream even when medium says
     * otherwise.
     */
    public boolean isVideo()
    {
        return "video".equalsIgnoreCase(medium)
                || (type != null && type.toLowerCase().startsWith("video/"))
                || isHls();
    }

    private boolean isHls()
    {
        // The ".m3u8" test matches anywhere in the URL text, including the path or query string.
        return "application/x-mpegURL".equalsIgnoreCase(type)
                || (url != null && url.toString().contains(".m3u8"));
    }

    public URL getURL()
    {
        return url;
    }

    /**
     * Blank or malformed text leaves the URL null, which the video lookups in Message skip.
     */
    public void setURL(String url)
    {
        this.url = Message.toUrl(url);
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public Long getFileSize()
    {
        return fileSize;
    }

    /**
     * Text such as "12.5" or an empty string does not parse as a Long and leaves the size null.
     */
    public void setFileSize(String fileSize)
    {
        this.fileSize = Message.toLong(fileSize);
    }

    public Integer getDuration()
    {
        return duration;
    }

    public void setDuration(String duration)
    {
        this.duration = Message.toInteger(duration);
    }

    public String getMedium()
    {
        return medium;
    }

    public void setMedium(String medium)
    {
        this.medium = medium;
    }

    public Integer getWidth()
    {
        return width;
    }

    public void setWidth(String width)
    {
        this.width = Message.toInteger(width);
    }

    public Integer getHeight()
    {
        return height;
    }

    public void setHeight(String height)
    {
        this.height = Message.toInteger(height);
    }

    public Long getBitrate()
    {
        return bitrate;
    }

    public void setBitRate(String bitRate)
    {
        this.bitrate = Message.toLong(bitRate);
    }

    @Override
    public String toString()
    {
        return "MediaContent{" + url + ", " + type + ", " + bitrate + "}";
    }
}
