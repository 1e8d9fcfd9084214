/*
 * Binds a feed content item into a compact list row: its title, an update or publication time with
 * a "new" label, the section's colors, and a media area whose image, video icon and count badge
 * depend on the item's content type. The constructor makes the whole row its own click listener.
 * setNewsItem first stores the section and item through the base class, and onClick later hands
 * them to NewsItemUtils. Images load asynchronously through the base class's shared Picasso
 * instance, resized to the size ViewUtils reports for the target image view.
 */
package news.feed.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import com.sydania.news.model.config.Section;

import app.feed.Article;
import app.feed.ContentItem;
import app.feed.ContentType;
import app.res.Drawable2;
import app.res.StringRes;
import app.util.DateUtils;
import app.util.NetworkUtils;
import app.util.NewsItemUtils;
import app.util.ViewUtils;
import app.collections.ListUtils;
import app.platform.Platform;
import com.squareup.picasso.Callback;

import java.util.List;

public class CompactNewsViewHolder extends NewsItemViewHolder
        implements View.OnClickListener {

    /**
     * Taken once from the item view and used only to look up the "updated" format string while
     * binding.
     */
    final Context context;

    public CompactNewsViewHolder(View itemView) {
        super(itemView);

        context = itemView.getContext();

        // onClick reads the item and section stored by setNewsItem, so a tap before the first bind
        // passes null fields along.
        itemView.setOnClickListener(this);
    }

    private void loadImage(String url, ImageView imageView) {
        loadImageWithFallback(url, imageView, null);
    }

    /**
     * Shared by every image branch. The optional fallback view is revealed in both callbacks, so
     * for video clips the play icon appears once loading finishes, whether it succeeded or failed.
     */
    private void loadImageWithFallback(String url, ImageView imageView, ImageView
            fallback) {

        // Made visible before the load starts, so the image area is shown while Picasso is still
        // fetching.
        imageView.setVisibility(View.VISIBLE);

        ViewUtils.Size size = ViewUtils.getSize(imageView);

        picasso.load(url)
                .resize(size.width, size.height)
                .centerCrop()
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        if (fallback != null) {
                            fallback.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        if (fallback != null) {
                            fallback.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The row must be inflated with an Activity context, or this cast throws
        // ClassCastException.
        Activity activity = (Activity) v.getContext();
        NewsItemUtils.handleNewsItemClick(activity, item, newsItem);
    }

    @Override
    public void setNewsItem(Section item, ContentItem newsItem) {
        super.setNewsItem(item, newsItem);

        // Holders are recycled, so both overlays are reset first and each branch below turns on
        // only what applies to the new item.
        videoIcon.setVisibility(View.GONE);
        countLabel.setVisibility(View.GONE);

        // populate view
        title.setText(newsItem.getTitle());

        // An update time takes precedence over the publication time. A time under a day old also
        // shows the new label, and an update time is then wrapped in the updated_time_format
        // string. Older updates show the raw time.
        String updateTime = NewsItemUtils.getUpdateTime(newsItem);
        if (updateTime != null) {
            boolean updatedWithinADay = DateUtils.isLessThanADay(newsItem.getUpdated());
            if (updatedWithinADay) {
                newLabel.setVisibility(View.VISIBLE);
                Resources r = context.getResources();
                dateView.setText(r.getString(StringRes.updated_time_format, updateTime));
            } else {
                dateView.setText(updateTime);
                newLabel.setVisibility(View.GONE);
            }
            dateView.setVisibility(View.VISIBLE);
        } else {
            // Without an update time the publication time is used. Its recent case shows the new
            // label but keeps the plain time text, and with neither time both the label and the
            // date are hidden.
            String pubTime = NewsItemUtils.getPublicationTime(newsItem);
            if (pubTime != null) {
                boolean publishedWithinADay = DateUtils.isLessThanADay(newsItem.getPublishedDate
                        ());
                if (publishedWithinADay) {
                    newLabel.setVisibility(View.VISIBLE);
                } else {
                    newLabel.setVisibility(View.GONE);
                }
                dateView.setText(pubTime);
                dateView.setVisibility(View.VISIBLE);
            } else {
                newLabel.setVisibility(View.GONE);
                dateView.setVisibility(View.GONE);
            }
        }

        // The section's own colors are passed as they are, and the base style methods supply
        // defaults when they are null.
        if (item.isBreakingNews()) {
            applyBreakingNewsStyle(item.timestampColorValue, item.backgroundColorValue);
        } else {
            applyNormalStyle(item.timestampColorValue, item.backgroundColorValue);
        }

        ContentType type = newsItem.getType();

        // Three layouts are handled: a plain article, a video clip and a slideshow article. They
        // are told apart by the type plus the slideshow flag.
        if (type == ContentType.ARTICLE && !newsItem.isSlideshow()) {
            Article article = (Article) newsItem;

            Article.Enclosure enclosure = article.getEnclosure();

            // A video is looked up only through the surfaceable, with the network type and the
            // Android platform as selectors; without a surfaceable the article counts as having no
            // video.
            ContentItem.Surfaceable surfaceable = newsItem.getWnSurfaceable();
            ContentItem video = surfaceable != null ? surfaceable.getVideoClip
                    (NetworkUtils.isBroadband(), Platform.ANDROID) : null;

            boolean hasVideo = video != null;

            // An enclosure image is preferred. A video only adds the play icon over it, and
            // otherwise the badge shows the image count when it exceeds one, for example 3 images
            // gives "3" while 1 image hides the badge.
            if (enclosure != null) {
                loadImage(enclosure.getUrl(), image);
                mediaContainer.setVisibility(View.VISIBLE);
                if (hasVideo) {
                    videoIcon.setVisibility(View.VISIBLE);
                    countLabel.setVisibility(View.GONE);
                } else {
                    int imageCount = NewsItemUtils.getImageCount(article);
                    if (imageCount > 1) {
                        countLabel.setText(String.valueOf(imageCount));
                        countLabel.setBackgroundResource(Drawable2.image_count_background);
                        countLabel.setVisibility(View.VISIBLE);
                    } else {
                        countLabel.setVisibility(View.GONE);
                    }
                    videoIcon.setVisibility(View.GONE);
                }
            } else if (hasVideo) {
                // Without an enclosure, the first media thumbnail of the video is used, and a null
                // URL is passed when the video has no thumbnails.
                ContentItem.Thumbnail thumbnail = ListUtils.getOrNull(video.getMediaThumbnails(), 0);
                loadImage(thumbnail != null ? thumbnail.getUrl() : null, image);
                mediaContainer.setVisibility(View.VISIBLE);
                videoIcon.setVisibility(View.VISIBLE);
                countLabel.setVisibility(View.GONE);
            } else {
                mediaContainer.setVisibility(View.GONE);
                videoIcon.setVisibility(View.GONE);
                countLabel.setVisibility(View.GONE);
            }
        } else if (type == ContentType.VIDEO_CLIP) {
            // For video clips the play icon is not shown here; the fallback callback reveals it
            // after the thumbnail load completes.
            ContentItem.Thumbnail thumbnail = newsItem.getThumbnail();
            boolean loadImage = thumbnail != null;
            if (loadImage) {
                loadImageWithFallback(thumbnail.getUrl(), image, videoIcon);
                mediaContainer.setVisibility(View.VISIBLE);
            } else {
                mediaContainer.setVisibility(View.GONE);
                videoIcon.setVisibility(View.GONE);
            }
            countLabel.setVisibility(View.GONE);
        } else if (type == ContentType.ARTICLE && newsItem.isSlideshow()) {
            // For slideshows, the first entry of the image list is used when the list is
            // non-empty, and otherwise the item's thumbnail. The badge is always shown, with an
            // empty text and the slideshow icon background.
            boolean loadImage = false;
            String imageUrl = null;

            List<Article.Image> wnImages = ((Article) newsItem).getWnImages();

            if (wnImages != null && wnImages.size() > 0) {
                Article.Image image = wnImages.get(0);
                loadImage = image != null;
                if (loadImage) {
                    imageUrl = image.getWnUrl();
                }
            } else {
                ContentItem.Thumbnail thumbnail = newsItem.getThumbnail();
                loadImage = thumbnail != null;
                if (loadImage) {
                    imageUrl = thumbnail.getUrl();
                }
            }

            if (loadImage && imageUrl != null) {
                loadImage(imageUrl, image);
                mediaContainer.setVisibility(View.VISIBLE);
            } else {
                mediaContainer.setVisibility(View.GONE);
                videoIcon.setVisibility(View.GONE);
            }

            countLabel.setBackgroundResource(Drawable2.slideshow_icon_background);
            countLabel.setText("");
            countLabel.setVisibility(View.VISIBLE);
        }
    }
}
