package app.feed2;

import android.net.Uri;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import app.feed.ContentItem;

import app.message.MediaContent;
import app.message.Message;
import app.message.Message.MessageImage;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Parses an XML-based newsfeed (RSS or Atom)
 */
class RssParser
{
    private static final String logTag = "c";

    static String getLogTag()
    {
        return logTag;
    }

    /**
     * Builds the main RSS content handler.
     *
     * @param messages list that receives the parsed messages
     * @param limit    maximum number of items
     * @param type     message type forced on each item when it is "weather"
     */
    private static ContentHandler buildRssHandler(
            final List<Message> messages,
            final int limit,
            final String type)
    {
        // One Message is shared by every listener below. Child elements fill it, and the item end
        // listener copies it and then clears it. A copy must be stored before clear() runs.
        final Message message = new Message();
        // Media items are limited by these two counters instead of the list size. Media keeps
        // being accepted while either counter is below the limit. So with limit 2 and items that
        // only have a lo-res URL, hiResCount stays 0 and no media item ever trips the limit.
        final AtomicInteger hiResCount = new AtomicInteger(0);
        final AtomicInteger loResCount = new AtomicInteger(0);

        RootElement root = new RootElement("rss");
        Element channel = root.getChild("channel");
        Element item = channel.getChild("item");

        // Only the channel-level category is handled here, and it is just logged. The item-level
        // category is a different path with its own listener below.
        channel.getChild("category").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                Log.d(getLogTag(), "root.channel.category fired: " + body);
            }
        });

        item.setStartElementListener(new StartElementListener()
        {
            @Override
            public void start(Attributes attrs)
            {
                // type must not be null, because equalsIgnoreCase is called on it. A media:content
                // later in the item can still change the type to "video".
                if (type.equalsIgnoreCase("weather"))
                {
                    message.setType(type);
                    Log.d(getLogTag(), "item.setStartElementListener fired - message.type: " + message.getType());
                }
            }

        });

        // Listen for the end of a message element
        item.setEndElementListener(new EndElementListener()
        {
            @Override
            public void end()
            {
                // The limit is checked before the current item is validated. The item that trips
                // it is discarded and the whole parse stops. With limit 3, three article items are
                // kept and the fourth item's end throws.
                boolean reachedLimit = false;

                if (message.isMedia())
                {
                    if (hiResCount.get() < limit ||
                            loResCount.get() < limit)
                    {
                        reachedLimit = false;
                    }
                    else
                    {
                        Log.d(getLogTag(), "hiresMedia and loresMedia are at max");
                        reachedLimit = true;
                    }
                }
                else
                {
                    if (messages.size() < limit)
                    {
                        reachedLimit = false;
                    }
                    else
                    {
                        reachedLimit = true;
                    }
                }

                // Break everything if we've gotten
                // past the limit
                if (reachedLimit)
                {
                    // Unchecked, so it can pass through the listener interfaces and the SAX
                    // parser. parseItems catches it and keeps the messages gathered so far.
                    throw new ItemLimitException(messages.size());
                }

                //verify object is valid
                boolean addMessage = false;
                // Items that are none of media, article or weather are skipped and only logged.
                if (message.isMedia())
                {
                    // Use media messages with media entries only
                    if (!message.getMedia().isEmpty())
                    {
                        // Sort media list
                        Collections.sort(message.getMedia(),
                                MediaContent.getComparator());

                        // Each counter moves only if the item has that URL. A media item with
                        // neither URL is still added but counts toward neither.
                        if (message.getLoResMediaURL() != null)
                            loResCount.incrementAndGet();

                        if (message.getHiResMediaURL() != null)
                            hiResCount.incrementAndGet();

                        addMessage = true;
                    }
                }
                else if (message.isArticle())
                {
                    // Use article messages with links only
                    if (message.getLink() != null)
                        addMessage = true;
                }

                else if (message.isWeather())
                {
                    addMessage = true;
                }

                if (addMessage)
                {
                    // Add a new copy of the item
                    messages.add(message.copy());
                }
                else
                {
                    Log.d(getLogTag(), "skipping message: " + message.toString());
                }

                Log.d(getLogTag(), "post messages count: " + messages.size());

                // Reset the message
                message.clear();
            }

        });
        // Wait until we've seen a <credit> element and the
        // <credit> text within it before we write the
        // message's credit.
        item.getChild("credit").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                message.setCredit(body);
            }

        });

        // Wait until we've seen an <title> element and the
        // <title> text within it before we write the
        // message's title.
        item.getChild("title").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                message.setTitle(body);
            }

        });

        // A getChild call without a namespace matches only un-namespaced elements, so MRSS titles
        // need this separate binding. Whichever title ends last wins.
        item.getChild("http://search.yahoo.com/mrss/", "title").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                message.setTitle(body);
            }

        });

        // A <link target=webview> element marks the
        // message's link target as web-view.
        item.getChild("link").setStartElementListener(new StartElementListener()
        {

            @Override
            public void start(Attributes attributes)
            {
                // Only target="webview" (any case) changes the link target. Other attributes are
                // ignored.
                if (attributes.getLength() > 0)
                {
                    String target = attributes.getValue("target");

                    if (target != null &&
                            target.equalsIgnoreCase("webview"))
                    {
                        message.setLinkTarget("web-view");
                    }
                }

            }

        });

        // Wait until we've seen an <link> element and the
        // <link> text within it before we write the
        // message's link.
        item.getChild("link").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                // An empty link body is ignored. A non-empty one overwrites a link taken earlier
                // from a media:content URL.
                if (body != null && body.length() > 0)
                {
                    message.setLink(body);
                }
            }

        });

        // Wait until we've seen a <description> element and the
        // <description> text within it before we write the
        // message's description.
        item.getChild("description").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                // Only the first non-empty text among description, media:description and cms
                // summary is kept, in document order. An empty earlier value is still replaced.
                if (TextUtils.isEmpty(message.getDescription()))
                {
                    message.setDescription(body);
                }
            }

        });

        item.getChild("http://search.yahoo.com/mrss/", "description").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                if (TextUtils.isEmpty(message.getDescription()))
                {
                    message.setDescription(body);
                }
            }

        });

        item.getChild("http://api.newscms.example/cms", "summary").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                if (TextUtils.isEmpty(message.getDescription()))
                {
                    message.setDescription(body);
                }
            }

        });

        item.getChild("http://api.newscms.example/cms", "storyid").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                message.setStoryId(body);
            }

        });

        // Wait until we've seen a <pubDate> element and the
        // <pubDate> text within it before we write the
        // message's date.
        item.getChild("pubDate").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                message.setPubDate(body);
            }

        });

        // Wait until we've seen a <updated> element and the
        // <updated> text within it before we write the
        // message's date. (Atom)
        item.getChild("http://www.w3.org/2005/Atom", "updated").setEndTextElementListener(new EndTextElementListener()
        {
            // Only an Atom updated element nested under rss/channel/item reaches this listener,
            // because every handler here is rooted at the rss element.
            @Override
            public void end(String body)
            {
                message.setUpdated(body);
            }

        });

        // Wait until we've seen a <category> element and the
        // <category> text within it before we write the
        // message's category.
        item.getChild("category").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                // The text is trimmed only when it is non-empty. Whitespace-only text is stored as
                // "".
                if (body != null && !body.isEmpty())
                {
                    body = body.trim();

                    message.setCategory(body);
                }

                Log.d(getLogTag(), "root.channel.item.category fired: " + body);
            }

        });

        // Wait until we've seen a <guid> element and the
        // <guid> text within it before we write the
        // message's guid.
        item.getChild("guid").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                message.setGuid(body);
            }

        });

        // Wait until we've seen a <enclosure> element and
        // write the image data to the image.
        item.getChild("enclosure").setStartElementListener(new StartElementListener()
        {
            @SuppressWarnings("unused")
            @Override
            public void start(Attributes attributes)
            {
                if (attributes.getLength() > 0)
                {
                    // Only enclosures whose type contains "image" (a case-sensitive match) become
                    // images. Other enclosures are ignored.
                    if (attributes.getValue("type") != null &&
                            attributes.getValue("type").contains("image"))
                    {
                        // Create the message img object
                        MessageImage image = new MessageImage();

                        // Set the image type
                        image.setType(attributes.getValue("type"));

                        // Set the image URL
                        if (attributes.getValue("url") != null)
                        {
                            image.setURL(attributes.getValue("url"));
                        }

                        // Set the image length
                        if (attributes.getValue("length") != null)
                        {
                            image.setLength(attributes.getValue("length"));
                        }

                        // Add the image to our array
                        message.addImage(image);
                    }
                }
            }

        });

        // Handle MRSS thumbnail
        item.getChild("http://search.yahoo.com/mrss/", "thumbnail").setStartElementListener(new StartElementListener()
        {
            @SuppressWarnings("unused")
            @Override
            public void start(Attributes attributes)
            {
                // The end-text listener bound to the same media:thumbnail further below also
                // fires. One element can therefore add two images: one from its attributes and one
                // from its text.
                if (attributes.getLength() > 0)
                {
                    // Create the message img object
                    MessageImage image = new MessageImage();

                    // Set the image size
                    if (attributes.getValue("size") != null)
                    {
                        image.setSize(attributes.getValue("size"));
                    }

                    // Set the image width
                    if (attributes.getValue("width") != null)
                    {
                        image.setWidth(attributes.getValue("width"));
                    }

                    // Set the image height
                    if (attributes.getValue("height") != null)
                    {
                        image.setHeight(attributes.getValue("height"));
                    }

                    // Set the image URL
                    if (attributes.getValue("url") != null)
                    {
                        image.setURL(attributes.getValue("url"));
                    }

                    // Set the image type as Thumbnail
                    image.setType("thumbnail");

                    // Add the image to our array
                    message.addImage(image);
                }
            }

        });

        // Handle subTitle
        item.getChild("http://search.yahoo.com/mrss/", "subTitle").setStartElementListener(new StartElementListener()
        {
            @Override
            public void start(Attributes attributes)
            {
                // A subtitle is created even without attributes. Each subTitle replaces the
                // previous one.
                ContentItem.Subtitle subtitle = new ContentItem.Subtitle();

                if (attributes.getValue("type") != null)
                {
                    subtitle.setType(attributes.getValue("type"));
                }

                if (attributes.getValue("lang") != null)
                {
                    subtitle.setLanguage(attributes.getValue("lang"));
                }

                if (attributes.getValue("href") != null)
                {
                    subtitle.setUrlString((attributes.getValue("href")));
                }

                message.setSubtitle(subtitle);
            }

        });

        // Handle MRSS thumbnail
        item.getChild("http://search.yahoo.com/mrss/", "thumbnail").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                MessageImage image = new MessageImage();

                image.setURL(body);

                // Set the image type as Thumbnail
                image.setType("thumbnail");

                message.addImage(image);
            }
        });

        // Handle standard rss thumbnail
        item.getChild("thumbnail").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {

                MessageImage image = new MessageImage();

                image.setURL(body);

                // Set the image type as Thumbnail
                image.setType("thumbnail");

                message.addImage(image);

            }

        });

        // Handle MediaRSS video / audio

        // General "medium" handler
        StartElementListener mediaListener = createMediaListener(message);

        item.getChild("http://search.yahoo.com/mrss/", "content").setStartElementListener(mediaListener);

        // MRSS is API for media content such as image, audio and video
        item.getChild("http://search.yahoo.com/mrss/", "group").
                getChild("http://search.yahoo.com/mrss/", "content").setStartElementListener(createMediaListener(message));

        // CMS images
        Element cmsImages = item.getChild("http://api.newscms.example/cms", "images");
        Element cmsImage = cmsImages.getChild("http://api.newscms.example/cms", "image");

        // Local object builder for holding onto the URL value
        // until the image element ends
        final Map<String, String> objectBuilder = new HashMap<String, String>();

        // Hold onto the url element value
        Element cmsUrl = cmsImage.getChild("http://api.newscms.example/cms", "url");
        cmsUrl.setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                // The URL is percent-decoded before it is stored.
                objectBuilder.put("url", Uri.decode(body));
            }
        });

        // CMS source
        Element cmsSource = item.getChild("http://api.newscms.example/cms", "source");

        cmsSource.setEndTextElementListener(new EndTextElementListener()
        {

            @Override
            public void end(String body)
            {
                message.setSource(body);
            }
        });

        // When the image element ends, we'll create an image from the
        // value held with the "url" element
        cmsImage.setEndElementListener(new EndElementListener()
        {
            @Override
            public void end()
            {
                MessageImage image = new MessageImage();

                image.setURL(objectBuilder.get("url"));

                // Add the image to the message's images array
                message.addImage(image);
            }

        });

        // Clip id (MRSS)
        Element clipId = item.getChild("http://www.newscms.example/", "clipid");

        clipId.setEndTextElementListener(new EndTextElementListener()
        {

            @Override
            public void end(String body)
            {

                // The clip id is trimmed only when non-empty. Whitespace-only text is stored as
                // "".
                if (body != null)
                {
                    if (!body.isEmpty())
                    {
                        message.setMediaId(body.trim());
                    }
                }
            }
        });

        return (root.getContentHandler());
    }

    /**
     * Builds the fallback content handler, used when the main handler
     * found no items.
     *
     * @param messages list that receives the parsed messages
     * @param limit    maximum number of items
     * @param type     unused
     */
    private static ContentHandler buildFallbackHandler(
            final List<Message> messages,
            final int limit,
            final String type)
    {
        // This handler has its own Message and no media, article or weather checks. Every item is
        // stored until the limit is reached.
        final Message message = new Message();

        RootElement root = new RootElement("rss");
        Element rssChannel = root.getChild("channel");

        // A malformed channel link is only printed, and the message keeps its previous link. An
        // item url element can later replace this value.
        rssChannel.getChild("link").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(final String body)
            {
                try
                {
                    URL feedURL = new URL(body);

                    message.setLink(feedURL);
                }
                catch (MalformedURLException e)
                {
                    e.printStackTrace();

                }
            }
        });

        Element item = rssChannel.getChild("item");

        item.setEndElementListener(new EndElementListener()
        {
            @Override
            public void end()
            {
                // The limit is checked before adding. With limit 0, the first item's end throws
                // and nothing is stored.
                boolean reachedLimit = false;

                // Determine whether we've reached the limit of messages
                if (messages.size() >= limit)
                {
                    reachedLimit = true;
                }

                // Break everything if we've gotten past the limit
                if (reachedLimit)
                {
                    throw new ItemLimitException(messages.size());
                }

                // Add a new copy of the item
                messages.add(message.copy());

                // Reset the message
                message.clear();
            }

        });

        // Get the message's ID
        item.getChild("guid").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(final String body)
            {
                message.setGuid(body);
            }

        });

        // Get the message's title
        item.getChild("title").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(final String body)
            {
                message.setTitle(body);
            }

        });

        item.getChild("http://search.yahoo.com/mrss/", "title").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                message.setTitle(body);
            }

        });

        // Get the message's URL
        item.getChild("url").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(final String body)
            {
                message.setLink(body);
            }

        });

        // Get the message's description
        item.getChild("description").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(final String body)
            {
                if (TextUtils.isEmpty(message.getDescription()))
                {
                    message.setDescription(body);
                }
            }

        });

        item.getChild("http://search.yahoo.com/mrss/", "description").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                if (TextUtils.isEmpty(message.getDescription()))
                {
                    message.setDescription(body);
                }
            }

        });

        item.getChild("http://api.newscms.example/cms", "summary").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                if (TextUtils.isEmpty(message.getDescription()))
                {
                    message.setDescription(body);
                }
            }

        });

        // Get the messages' pub date
        item.getChild("pubDate").setEndTextElementListener(new EndTextElementListener()
        {
            @Override
            public void end(String body)
            {
                message.setPubDate(body);
            }

        });

        // Replaces the whole image list with this single thumbnail, so the last thumbnail wins.
        // Without a url attribute, the image is still stored, just without a URL or type.
        item.getChild("http://search.yahoo.com/mrss/", "thumbnail").setStartElementListener(new StartElementListener()
        {
            @Override
            public void start(Attributes attributes)
            {
                // Create the message img object
                MessageImage image = new MessageImage();

                // Set the image URL
                if (attributes.getValue("url") != null)
                {
                    image.setURL(attributes.getValue("url"));

                    // Set the image type as Thumbnail
                    image.setType("thumbnail");
                }

                // Create our message images array
                List<MessageImage> messageImages = new ArrayList<MessageImage>();

                // Add the thumbnail to the images array
                messageImages.add(image);

                // Set the array of images to our message
                message.setImages(messageImages);
            }
        });

        // Handle subTitle
        item.getChild("http://search.yahoo.com/mrss/", "subTitle").setStartElementListener(new StartElementListener()
        {
            @Override
            public void start(Attributes attributes)
            {
                ContentItem.Subtitle subtitle = new ContentItem.Subtitle();

                if (attributes.getValue("type") != null)
                {
                    subtitle.setType(attributes.getValue("type"));
                }

                if (attributes.getValue("lang") != null)
                {
                    subtitle.setLanguage(attributes.getValue("lang"));
                }

                if (attributes.getValue("href") != null)
                {
                    subtitle.setUrlString(attributes.getValue("href"));
                }

                message.setSubtitle(subtitle);
            }

        });

        return (root.getContentHandler());
    }

    /**
     * The limit signal is raised from inside the parser callbacks and caught in parseItems.
     */
    private static class ItemLimitException extends RuntimeException
    {
        private int itemCount = 0;

        /**
         * @param count number of items parsed so far
         */
        public ItemLimitException(int count)
        {
            itemCount = count;
        }

        @Override
        public String toString()
        {
            return (super.toString() + " Item Count: " + itemCount);
        }
    }

    /**
     * Parses the messages and returns an array of message objects
     * containing article, datetime, short description and url
     * for each news item.
     *
     * @param xmlRaw XML formatted string
     * @param limit  Number of items to return
     */
    static List<Message> parseItems(String xmlRaw, int limit, String type) throws SAXException
    {
        // Both handlers fill this one list. The fallback only runs while it is still empty, so
        // results from the two handlers never mix.
        List<Message> messages = new ArrayList<Message>();

        // Prevent parsing of thumbnails with url tags
        xmlRaw = xmlRaw.replaceAll("<thumbnail>[\\s\\t\\s]*<url>", "<thumbnail>");
        xmlRaw = xmlRaw.replaceAll("</url>[\\s\\t\\s]*</thumbnail>", "</thumbnail>");

        try
        {
            ContentHandler ch1 = buildRssHandler(messages, limit, type);

            // SAXException from malformed XML is not caught here and propagates to the caller.
            Xml.parse(xmlRaw, ch1);

            // The list is also empty when the main handler saw items but rejected them all. The
            // fallback then takes those items with no checks.
            if (messages.size() == 0)
            {
                ContentHandler fallbackContentHandler = buildFallbackHandler(messages, limit, type);

                // We didn't get anything out of our normal
                // parser. Try the fallback parser
                Xml.parse(xmlRaw, fallbackContentHandler);
            }
        }
        catch (ItemLimitException e)
        {
            // Intentional: the item limit was reached, keep what was parsed
        }

        return (messages);
    }

    /**
     * This is a general handler for media content
     */
    private static StartElementListener createMediaListener(final Message message)
    {
        // Every media:content adds a MediaContent, even one with no url or type. url and type are
        // always set, even to null. The other fields are set only when present.
        StartElementListener listener = new StartElementListener()
        {
            @SuppressWarnings("unused")
            @Override
            public void start(Attributes attributes)
            {
                // Attempt to create a Media object and add it to our
                // collection
                String url = attributes.getValue("url");
                String type = attributes.getValue("type");
                String fileSize = attributes.getValue("fileSize");
                String duration = attributes.getValue("duration");
                String medium = attributes.getValue("medium");
                String width = attributes.getValue("width");
                String height = attributes.getValue("height");
                String bitRate = attributes.getValue("bitrate");

                MediaContent media = new MediaContent();

                media.setURL(url);
                media.setType(type);

                if (fileSize != null)
                {
                    media.setFileSize(fileSize);
                }

                if (duration != null)
                {
                    media.setDuration(duration);
                }

                if (medium != null)
                {
                    media.setMedium(medium);
                }

                if (width != null)
                {
                    media.setWidth(width);
                }

                if (height != null)
                {
                    media.setHeight(height);
                }

                if (bitRate != null)
                {
                    media.setBitRate(bitRate);
                }

                // Setting "video" here overrides a weather type forced at the item's start.
                if (media.isVideo())
                {
                    // If we get a video, flag our media type as "video"
                    message.setType("video");
                }

                message.addMedia(media);

                // Also, if we don't have a standard link, use the
                // media entry url.
                if (message.getLink() == null)
                {
                    message.setLink(url);
                }
            }
        };

        return (listener);
    }
}
