/*
 * Fetches the feed text from feedUrl and picks a parser by its first non-whitespace character. A
 * '<' goes to the XML parser, and each of its messages is converted to a ContentItem, while '[' or
 * '{' goes to the JSON parser. Empty content, an unrecognised first character or any exception
 * gives null rather than an empty list.
 */
package app.feed2;

import android.text.TextUtils;
import android.util.Log;

import app.feed.ContentItem;

import app.message.Message;

import fetch.ContentFetcher;

import java.util.ArrayList;
import java.util.List;

public final class FeedParser
{
    private static final String logTag = "a";

    private String feedUrl;

    public FeedParser(String feedUrl)
    {
        this.feedUrl = feedUrl;
    }

    /**
     * Returns the character as an int so that -1 can mean the string is empty or all whitespace;
     * for example, "  <rss" returns '<'.
     */
    private static int firstNonWhitespaceChar(String string)
    {
        int nLength = string.length();

        for (int i = 0; i < nLength; i++)
        {
            char c = string.charAt(i);
            if (!Character.isWhitespace(c))
            {
                return c;
            }
        }

        return (-1);
    }

    public List<ContentItem> parse()
    {
        List<ContentItem> rssMessages = null;

        try
        {
            String scContent = ContentFetcher.fetchContent(feedUrl);

            if (TextUtils.isEmpty(scContent))
            {
                return (null);
            }

            int firstChar = firstNonWhitespaceChar(scContent);

            if (firstChar == '<')
            {
                // Integer.MAX_VALUE leaves the item count effectively unbounded, and the empty
                // type never equals "weather", so no message type is forced.
                List<Message> messages = RssParser.parseItems(scContent, Integer.MAX_VALUE, "");

                rssMessages = new ArrayList<>(messages.size());

                for (Message m : messages)
                {
                    rssMessages.add(ContentItem.valueOf(m));
                }
            }
            else if (firstChar == '[' || firstChar == '{')
            {
                rssMessages = GsonFeedParser.parseJson(scContent);
            }
            else
            {
                Log.e(logTag, "Unknown type of content : " + firstChar);
            }
        }
        catch (Exception e)
        {
            Log.e(logTag, "Error is parsing feed.", e);
            rssMessages = null;
        }

        return (rssMessages);
    }
}
