package story;

import android.os.Bundle;

import com.urbanairship.messagecenter.Message;

/** The story a push message points at. */
public final class StoryUrls
{
    private StoryUrls()
    {
    }

    /** The message's {@code story_url} extra (as in the push data), or null when it names no story. */
    public static String getStoryUrl(Message message)
    {
        Bundle extras = message.getExtras();
        // Null both when there are no extras and when there is no story_url key.
        return extras != null ? extras.getString("story_url") : null;
    }
}
