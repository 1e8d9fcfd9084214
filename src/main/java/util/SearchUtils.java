/*
 * Builds the search URL from the app config, fetches and parses it as a feed with FeedParser, and
 * turns the articles and video clips found into Result values. Each Result copies what it needs
 * from the item at construction, so it no longer depends on the feed item. A missing endpoint or
 * an unreadable answer is reported as IOException.
 */
package util;

import android.content.Context;
import android.net.Uri;

import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.SearchConfig;

import app.config.AppConfigManager;
import app.feed.Article;
import app.feed.ContentItem;
import app.feed.ContentType;
import app.feed.VideoItem;
import app.feed2.FeedParser;
import app.util.DateUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Article search through the configured search endpoint ({@code search.baseUrl}): a feed of the stories that
 * match the keyword ({@code q}), at most {@code search.resultCount}, from the configured affiliates.
 */
public final class SearchUtils
{
    /** One story or clip found. */
    public static final class Result
    {
        private final String headline;
        private final Date publishedDate;
        private final Date updatedDate;
        private final String imageUrl;
        private final ContentType contentType;
        private final String newsItemId;
        private final String link;

        Result(ContentItem item)
        {
            headline = item.getTitle();
            // The published date is converted through DateUtils into milliseconds; without one the
            // field is null.
            publishedDate = item.getPublishedDate() != null
                    ? new Date(DateUtils.getMilliSeconds(item.getPublishedDate())) : null;
            updatedDate = item.getUpdated();
            ContentItem.Thumbnail thumbnail = item.getThumbnail();
            imageUrl = thumbnail != null ? thumbnail.getUrl() : null;
            contentType = item instanceof VideoItem ? ContentType.VIDEO_CLIP : ContentType.ARTICLE;
            // A video clip's own id comes first, e.g. 42 becomes "42"; otherwise the story id is
            // used, and the guid text is the fallback when both are missing.
            String id = item instanceof VideoItem && ((VideoItem) item).getId() != null
                    ? String.valueOf(((VideoItem) item).getId()) : item.getStoryId();
            newsItemId = id != null ? id : item.getGuid().getText();
            link = item.getLink();
        }

        public String getHeadline()
        {
            return headline;
        }

        public Date getPublishedDate()
        {
            return publishedDate;
        }

        public Date getUpdatedDate()
        {
            return updatedDate;
        }

        public String getImageUrl()
        {
            return imageUrl;
        }

        public ContentType getContentType()
        {
            return contentType;
        }

        public String getNewsItemId()
        {
            return newsItemId;
        }

        public String getLink()
        {
            return link;
        }
    }

    private SearchUtils()
    {
    }

    /**
     * Searches the stories for the keyword.
     *
     * @throws IOException when there is no search endpoint or its answer can't be read
     */
    public static List<Result> searchArticle(Context context, String keyword) throws IOException
    {
        AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
        SearchConfig search = appConfig.search;
        if (search == null || search.baseUrl == null)
        {
            throw new IOException("No search endpoint configured");
        }
        // For keyword storm, resultCount 20 and affiliate ids 3 and 7, the query becomes
        // q=storm&count=20&affiliateIds=3,7, with the comma percent-encoded by the builder.
        Uri.Builder url = Uri.parse(search.baseUrl).buildUpon()
                .appendQueryParameter("q", keyword)
                .appendQueryParameter("count", String.valueOf(search.resultCount));
        if (search.affiliateIds != null && !search.affiliateIds.isEmpty())
        {
            url.appendQueryParameter("affiliateIds", android.text.TextUtils.join(",", search.affiliateIds));
        }
        List<ContentItem> items = new FeedParser(url.build().toString()).parse();
        // A null parse result is treated as failure; an empty list gives an empty result list.
        if (items == null)
        {
            throw new IOException("Search failed: " + search.baseUrl);
        }
        List<Result> results = new ArrayList<>();
        for (ContentItem item : items)
        {
            // Only added results count toward resultCount, so skipped item types don't use up the
            // limit; with resultCount 0 the list stays empty.
            if (results.size() >= search.resultCount)
            {
                break;
            }
            // Items of any other content type are left out.
            if (item instanceof Article || item instanceof VideoItem)
            {
                results.add(new Result(item));
            }
        }
        return results;
    }
}
