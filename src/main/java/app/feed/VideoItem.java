/*
 * Video clip feed item read by Gson, adding clip metadata and the logic that picks which media
 * rendition to play. An HLS entry is preferred when one exists. Otherwise an MP4 is chosen, either
 * the one nearest a target bitrate (2000 or 400 kbps on Android) or the one with the highest
 * bitrate. The subtitle is kept as raw JSON and turned into a Subtitle on first request, then
 * cached.
 */
package app.feed;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import app.feed.ContentItem.MediaGroup.MediaContent;
import app.platform.Platform;

/**
 * Content Class for Video Clips
 */

public class VideoItem extends ContentItem {

    /**
     * Kept as a raw element so getMediaSubtitle can accept either a single object or an array.
     */
    @SerializedName("media:subTitle")
    public JsonElement mediaSubtitleElement;

    @SerializedName("wn:status")
    private String status;

    @SerializedName("wn:featuretype")
    private String typeString;

    @SerializedName("wn:contentgroup")
    private Integer contentGroup;

    @SerializedName("wn:displayorder")
    private Integer displayOrder;

    @SerializedName("wn:lastediteddate")
    private String updatedOnDate;

    @SerializedName("wn:clipid")
    private Integer id;

    /**
     * Filled lazily by getMediaSubtitle or directly by setMediaSubtitle.
     */
    private Subtitle mediaSubtitle;

    /**
     * Returns true only when second is strictly nearer the target. A null second never wins, a
     * null first always loses, and a tie keeps first. Example: target 2000, first 1500 (off by
     * 500), second 2200 (off by 200), so the result is true.
     */
    private static boolean isBitrateCloser(int bitrate, Long first, Long second) {
        if (second == null) return false;
        if (first == null) return true;
        return Math.abs(bitrate - first) > Math.abs(bitrate - second);
    }

    /**
     * An entry counts as MP4 if its type matches or its URL contains ".mp4". The strict
     * greater-than keeps the earliest of equal bitrates. Returns null when there is no group or no
     * MP4.
     */
    private MediaContent findBestMp4() {
        MediaContent bestPick = null;
        MediaGroup mediaGroup = getMediaGroup();
        if (mediaGroup != null) {
            for (MediaContent mediaContent : mediaGroup.getMediaContents()) {
                if (("video/mp4".equalsIgnoreCase(mediaContent.getType())
                        || mediaContent.getUrl().contains(".mp4"))
                        && (bestPick == null || mediaContent.getBitrate() > bestPick.getBitrate())) {
                    bestPick = mediaContent;
                }
            }
        }
        return bestPick;
    }

    /**
     * Starts from the first MP4 and replaces it only when a later one is strictly nearer the
     * target. Both bitrates are normalised with toKbps before comparing.
     */
    private MediaContent findMp4NearBitrate(int targetKBPS) {
        MediaContent bestPick = null;
        MediaGroup mediaGroup = getMediaGroup();
        if (mediaGroup != null) {
            for (MediaContent mediaContent : mediaGroup.getMediaContents()) {
                if ("video/mp4".equalsIgnoreCase(mediaContent.getType())
                        || mediaContent.getUrl().contains(".mp4")) {
                    if (bestPick == null ||
                            isBitrateCloser(targetKBPS, toKbps(bestPick.getBitrate()), toKbps(mediaContent.getBitrate()))) {
                        bestPick = mediaContent;
                    }
                }
            }
        }
        return bestPick;
    }

    /**
     * Values above 100000 are divided by 1000 with integer division, so 2500000 becomes 2500.
     * Values up to 100000 are returned as they are, so 800 stays 800. This puts mixed units on one
     * kbps scale.
     */
    private static Long toKbps(Long bitRate) {
        if (bitRate == null) return null;
        if (bitRate > 100000) {
            return bitRate / 1000;
        } else {
            return bitRate;
        }
    }

    MediaContent pickByResolution(boolean preferHiRes) {
        if (preferHiRes) {
            return getHiResolutionMediaContent();
        } else {
            return getLowResolutionMediaContent();
        }
    }

    /**
     * The first HLS entry in list order is returned whatever preferHiRes says. Without one,
     * Android picks by resolution and other platforms take the highest-bitrate MP4.
     */
    public MediaContent getCloudVideo(boolean preferHiRes, Platform platform) {

        MediaGroup mediaGroup = getMediaGroup();
        if (mediaGroup != null) {
            for (MediaContent mediaContent : mediaGroup.getMediaContents()) {
                if ("application/x-mpegURL".equalsIgnoreCase(mediaContent.getType())
                        || mediaContent.getUrl().contains(".m3u8")) {
                    return mediaContent;
                }
            }
        }

        if (platform == Platform.ANDROID) {
            return pickByResolution(preferHiRes);
        }
        return findBestMp4();
    }

    public Integer getContentGroup() {
        return contentGroup;
    }

    public Integer getDisplayOrder() {
        return displayOrder;
    }

    /**
     * Returns the URL of the fallback video, or null when no MP4 is found.
     */
    public String getFallbackUrl(boolean preferHiRes, Platform platform) {
        MediaContent fallback = getFallbackVideo(preferHiRes, Platform.ANDROID);
        if (fallback != null) {
            return fallback.getUrl();
        }
        return null;
    }

    /**
     * Unlike getCloudVideo, this skips the HLS search and only ever returns an MP4 or null.
     */
    public MediaContent getFallbackVideo(boolean preferHiRes, Platform platform) {
        getMediaGroup();

        if (platform == Platform.ANDROID) {
            return pickByResolution(preferHiRes);
        }
        return findBestMp4();
    }

    public MediaContent getHiResolutionMediaContent() {
        return findMp4NearBitrate(2000);
    }

    public Integer getId() {
        return id;
    }

    public MediaContent getLowResolutionMediaContent() {
        return findMp4NearBitrate(400);
    }

    /**
     * A successful parse is cached, so later calls skip Gson. For an array only the first element
     * is kept. If parsing yields nothing, the field stays null and the next call tries again. Any
     * exception, including a null element, is logged and null is returned.
     */
    public Subtitle getMediaSubtitle() {
        if (mediaSubtitle == null) {
            try {
                Gson gson = new Gson();
                if (mediaSubtitleElement.isJsonArray()) {
                    Subtitle[] results = gson.fromJson(mediaSubtitleElement, Subtitle[].class);
                    if (results != null && results.length > 0) {
                        mediaSubtitle = results[0];
                    }
                } else {
                    Subtitle result = gson.fromJson(mediaSubtitleElement, Subtitle.class);
                    if (result != null) {
                        mediaSubtitle = result;
                    }
                }
            } catch (Exception e) {
                Log.e("VideoClip", "Error in parsing mediaSubtitle object");
            }
        }
        return mediaSubtitle;
    }

    /**
     * The platform is fixed to Android, so a non-HLS result is picked by resolution.
     */
    public String getMediaUrl(boolean preferHiRes) {
        MediaContent mediaContent = getCloudVideo(preferHiRes, Platform.ANDROID);
        if (mediaContent != null) {
            return mediaContent.getUrl();
        }
        return null;
    }

    public String getStatusString() {
        return status;
    }

    @Override
    public ContentType getType() {
        return ContentType.VIDEO_CLIP;
    }

    public String getTypeString() {
        return typeString;
    }

    public String getUpdatedOnDate() {
        return updatedOnDate;
    }

    public void setContentGroup(Integer contentGroup) {
        this.contentGroup = contentGroup;
    }

    public void setDisplayOrder(Integer displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setMediaSubtitle(Subtitle mediaSubtitle) {
        this.mediaSubtitle = mediaSubtitle;
    }

    public void setStatusString(String statusString) {
        this.status = statusString;
    }

    public void setTypeString(String typeString) {
        this.typeString = typeString;
    }

    public void setUpdatedOnDate(String updatedOnDate) {
        this.updatedOnDate = updatedOnDate;
    }

    /**
     * Uses the published-date showOnClip flag and defaults to true when any level of the options
     * is missing.
     */
    @Override
    public boolean showPublishedTimeOnAbstract() {
        if (getOptions() != null && getOptions().dates != null &&
                getOptions().dates.published != null) {
            return getOptions().dates.published.showOnClip;
        }
        return true;
    }

    /**
     * Same rule as above, applied to the updated-date flag.
     */
    @Override
    public boolean showUpdatedTimeOnAbstract() {
        if (getOptions() != null && getOptions().dates != null &&
                getOptions().dates.updated != null) {
            return getOptions().dates.updated.showOnClip;
        }
        return true;
    }
}
