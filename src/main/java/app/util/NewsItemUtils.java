/*
 * Supports rendering and opening news items: text colours read once from resources at class load,
 * byline and image-count helpers, relative publish and update labels built on DateUtils.
 * handleNewsItemClick routes a tapped item to the story, video or slideshow screen. Click handling
 * relies on the feed list that ItemCache holds under the section's uuid. That list feeds the story
 * pager's guid-to-link map and, when the tapped article has no images of its own, a slideshow
 * built from sibling articles.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sydania.news.App;
import com.sydania.news.activity.FranklyVideoActivity;
import com.sydania.news.activity.ImageSlideShowActivity;
import com.sydania.news.activity.StoryActivity;
import com.sydania.news.model.config.Section;
import com.sydania.news.widget.SlideshowView;
import com.sydania.news.widget.VideoWrapper;

import app.analytics.AnalyticsTracker;
import app.feed.Article;
import app.feed.ContentItem;
import app.feed.ContentType;
import app.feed.VideoItem;
import app.res.ColorRes;
import app.res.StringRes;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NewsItemUtils {

    /**
     * Resolved when the class is first used, from the application context, so they follow the
     * resources in effect at that moment.
     */
    public static final int TEXT_COLOR_PRIMARY = App.getContext().getResources().getColor(ColorRes.text_color_primary);
    public static final int TEXT_COLOR_SECONDARY = App.getContext().getResources().getColor(ColorRes.text_color_secondary);
    public static final int TEXT_COLOR_TERTIARY = App.getContext().getResources().getColor(ColorRes.text_color_tertiary);
    public static final int TEXT_COLOR_ACCENT = App.getContext().getResources().getColor(ColorRes.text_color_accent);

    public static final int BREAKING_NEWS_COLOR;
    public static final int DEFAULT_TEXT_COLOR;

    static {
        BREAKING_NEWS_COLOR = App.getContext().getResources().getColor(ColorRes.container_color_primary);
        DEFAULT_TEXT_COLOR = App.getContext().getResources().getColor(ColorRes.text_color_accent);
    }

    /**
     * Follows the cached feed list order so StoryActivity can page through stories in feed order.
     * Non-Article items are skipped, a repeated guid keeps its first position but the later link,
     * and an uncached section gives an empty map.
     */
    private static Map<String, String> getGuidToLinkMap(Section section) {
        Map<String, String> result = new LinkedHashMap<>();

        List<ContentItem> contentItems = ItemCache.getInstance().get(section.uuid);
        if (contentItems != null) {
            for (ContentItem item : contentItems) {
                if (item instanceof Article) {
                    Article story = (Article) item;
                    result.put(story.getGuid().getText(), story.getLink());
                }
            }
        }

        return result;
    }

    /**
     * Joins the present parts: the prefix lower-cased, first and last names separated by spaces,
     * then the title after a comma. Example: prefix By, first A, last B, title Editor gives "by A
     * B, Editor"; only a title gives just the title; all null gives an empty string.
     */
    public static String getAdornByline(Article.Byline byline) {
        StringBuilder bylineName = new StringBuilder();

        boolean firstAdded = false;
        if (byline.getPrefix() != null) {
            bylineName.append(byline.getPrefix().toLowerCase());
            firstAdded = true;
        }

        if (byline.getFirstName() != null) {
            if (firstAdded) {
                bylineName.append(" ");
            }
            bylineName.append(byline.getFirstName());
            firstAdded = true;
        }
        
        if (byline.getLastName() != null) {
            if (firstAdded) {
                bylineName.append(" ");
            }
            bylineName.append(byline.getLastName());
            firstAdded = true;
        }

        if (byline.getTitle() != null) {
            if (firstAdded) {
                bylineName.append(", ");
            }
            bylineName.append(byline.getTitle());
        }

        return bylineName.toString();
    }

    public static int getImageCount(Article article) {
        List<Article.BodyImage> bodyImages = article.getWnBodyImages();
        Article.Enclosure enclosure = article.getEnclosure();

        // A non-null body image list decides the count even when empty, so an article with an
        // empty list and an enclosure counts 0; the enclosure counts as one image only when there
        // is no list.
        if (bodyImages != null) {
            return bodyImages.size();
        }

        if (enclosure != null) {
            return 1;
        }

        return 0;
    }

    public static String getPublicationTime(ContentItem item) {
        // Returns null when the item hides the time on its abstract or has no date, which lets
        // setPublishTime fall through to the next choice.
        if (item.showPublishedTimeOnAbstract()) {
            String publishedDate = item.getPublishedDate();
            if (publishedDate != null) {
                return DateUtils.getRelativeDateTime(publishedDate);
            }
        }
        return null;
    }

    public static String getUpdateTime(ContentItem item) {
        if (item.showUpdatedTimeOnAbstract()) {
            Date updated = item.getUpdated();
            if (updated != null) {
                return DateUtils.getRelativeDateTime(updated);
            }
        }
        return null;
    }

    public static void handleNewsItemClick(Activity activity, Section section, ContentItem item) {
        ContentType itemType = item.getType();
        // Items cached for the section
        List<ContentItem> contentItems = ItemCache.getInstance().get(section.uuid);

        if (itemType == ContentType.ARTICLE && !item.isSlideshow()) {
            String firstGuid = item.getGuid().getText();

            Intent intent = StoryActivity.newInstance(activity, section,
                    getGuidToLinkMap(section), firstGuid);
            activity.startActivity(intent);

            AnalyticsTracker.instance.trackOldSchemaViewStory(item.getTitle());
        } else if (itemType == ContentType.VIDEO_CLIP) {
            final VideoItem videoItem = (VideoItem) item;
            // The media URL depends on whether NetworkUtils reports broadband; when none exists
            // for that connection, the user gets a toast and nothing opens.
            if (videoItem.getMediaUrl(NetworkUtils.isBroadband()) == null) {
                Toast.makeText(activity, StringRes.video_not_available, Toast.LENGTH_SHORT).show();
            } else {
                String adTarget = null;

                final String adClassification = videoItem.getAdClassification();
                // The ad target comes from the video's own classification when AdornUtils maps
                // one, otherwise from the section.
                if (!TextUtils.isEmpty(adClassification)) {
                    adTarget = AdornUtils.getAdornAdTarget(adClassification);
                }
                if (adTarget == null) {
                    adTarget = AdornUtils.getAdTarget(section);
                }
                final Intent intent = FranklyVideoActivity.newIntent(activity, new VideoWrapper(videoItem),
                        section, "category", adTarget, false);
                activity.startActivity(intent);
            }
        } else if (itemType == ContentType.ARTICLE && item.isSlideshow()) {

            AnalyticsTracker.instance.trackOldSchemaSelectSlideshow(item.getTitle());

            List<SlideshowView.Item> items = new ArrayList<>();
            int position = 0;
            List<Article.Image> itemImages = ((Article) item).getWnImages();
            // The article's own images take priority; otherwise each cached Article contributes
            // the first entry of its media group, forming a slideshow across the section.
            if (itemImages != null && !itemImages.isEmpty()) {
                for (int i = 0, size = itemImages.size(); i < size; i++) {
                    Article.Image image = itemImages.get(i);
                    items.add(new SlideshowView.Item(0, image.getWnUrl(), null, image.getWnTitle(), image.getWnCaption(), image.getWnCredit()));
                }
            } else if (contentItems != null) {
                for (int i = 0, size = contentItems.size(); i < size; i++) {
                    if (!(contentItems.get(i) instanceof Article)) {
                        continue;
                    }
                    Article story =  (Article) contentItems.get(i);
                    List<ContentItem.MediaGroup.MediaContent> contents = story.getMediaGroup().getMediaContents();
                    if (contents != null && contents.size() > 0) {
                        ContentItem.MediaGroup.MediaContent mediaContent = contents.get(0);
                        String title = story.getTitle();
                        String abstr = story.getDescription();
                        String credit = story.getCredit();
                        String url = mediaContent.getUrl();
                        items.add(new SlideshowView.Item(0, url, null, title, abstr, credit));
                    }
                    // On a guid match, position is set to the last added slide. A tapped article
                    // without media content therefore opens on the preceding slide, or on 0 if
                    // none was added.
                    if (story.getGuid().equals(item.getGuid())) {
                        position = Math.max(0, items.size() - 1);
                    }
                }
            }
            // With no slides nothing is started, and the tap has no visible effect beyond the
            // analytics event.
            if (items.size() > 0) {
                String title = item.getTitle();
                String toolbarTitle = section.title;
                Intent intent = ImageSlideShowActivity.newIntent(activity, title, toolbarTitle, items, position, 0, item.getStoryId(), item.getAffiliateNumber());
                activity.startActivity(intent);
            }
        }
    }

    public static void setPublishTime(TextView textView, ContentItem item){
        String updated = NewsItemUtils.getUpdateTime(item);
        // Update time wins over publication time. Within a day the relative label is wrapped in
        // the updated or published format string; older items show DateUtils' absolute date
        // unwrapped.
        if (updated != null) {
            if (DateUtils.isLessThanADay(item.getUpdated())) {
                textView.setText(App.getContext().getString(StringRes.updated_time_format, updated));
            } else {
                textView.setText(updated);
            }
        } else {
            String published = NewsItemUtils.getPublicationTime(item);
            if (published != null){
                if (DateUtils.isLessThanADay(item.getPublishedDate())) {
                    textView.setText(App.getContext().getString(StringRes.published_time_format, published));
                } else {
                    textView.setText(published);
                }
            } else {
                // INVISIBLE keeps the text view's space in the layout.
                textView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
