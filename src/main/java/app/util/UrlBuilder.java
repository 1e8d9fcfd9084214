/*
 * Fills an item id into a URL format string resource through Context.getString(id, args), so the
 * shape of each URL lives in resources rather than in code.
 */
package app.util;

import android.content.Context;

import app.res.R;

/** Feed-API URLs of single items (story, video clip, slideshow) by id. */
public final class UrlBuilder {

    private UrlBuilder() {
    }

    /**
     * getString formats with String.format, so a null id is written into the URL as the text
     * "null".
     */
    public static String buildStoryUrl(Context context, String storyId) {
        return context.getString(R.string.frn_story_url, storyId);
    }

    public static String buildVideoClipUrl(Context context, String clipId) {
        return context.getString(R.string.frn_video_clip_url, clipId);
    }

    public static String buildSlideshowUrl(Context context, String id) {
        return context.getString(R.string.frn_slideshow_url, id);
    }
}
