/*
 * Binds a content item into a large feed card: an image sized to the display width, a title, and
 * one styled metadata line that joins an update or publication time with a byline. The metadata is
 * built in a SpannableStringBuilder, and the "updated" suffix and byline are given a smaller light
 * typeface. The media area then follows the same content-type branches as the compact row, with
 * its own slideshow label and image sources. setNewsItem stores the section and item through the
 * base class for onClick, and it applies the section colors last.
 */
package news.feed.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sydania.news.model.config.Section;
import com.squareup.picasso.Picasso;

import app.feed.Article;
import app.feed.ContentItem;
import app.feed.ContentType;
import app.res.DimenIds;
import app.res.Drawable2;
import app.res.StringRes;
import app.util.DateUtils;
import app.util.NetworkUtils;
import app.util.NewsItemUtils;
import app.util.ViewUtils;
import app.collections.ListUtils;
import app.platform.Platform;
import font.TypefaceUtils;
import com.squareup.picasso.Callback;

import java.util.List;

public class RichNewsViewHolder extends NewsItemViewHolder implements View.OnClickListener {

    private final Context context;

    /**
     * The parent must already be laid out: its width caps the image height at three quarters, for
     * example 1080 px gives 810 px, while a zero width gives 0.
     */
    public RichNewsViewHolder(View itemView, ViewGroup parent) {
        super(itemView);
        // The whole card is clickable; onClick passes the stored section and item to
        // NewsItemUtils.
        itemView.setOnClickListener(this);

        // Set max height of image view based on the parent's width
        image.setMaxHeight(parent.getWidth() * 3 / 4);

        context = itemView.getContext();
        itemView.setContentDescription(context.getResources().getString(StringRes.news_item_description));
        // Replaces the video icon description set by the base constructor with the same text as
        // the whole card.
        videoIcon.setContentDescription(context.getResources().getString(StringRes.news_item_description));
    }

    private void loadImage(String url, ImageView imageView) {
        loadImageWithFallback(url, imageView, null);
    }

    /**
     * The fallback view is revealed in both callbacks, so a video clip's play icon appears
     * whenever loading finishes.
     */
    private void loadImageWithFallback(String url, ImageView imageView, ImageView
            fallback) {

        imageView.setVisibility(View.VISIBLE);

        int width = ViewUtils.getDisplayWidth();
        int height = ViewUtils.get16by9AspectRatioHeight();

        // Writes the layout params directly, so the view must already have them from inflation,
        // and Picasso resizes to the same size.
        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height = height;

        Picasso.get().load(url)
                .centerCrop()
                .resize(width, height)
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
        Activity activity = (Activity) v.getContext();
        NewsItemUtils.handleNewsItemClick(activity, item, newsItem);
    }

    @Override
    public void setNewsItem(Section item, ContentItem newsItem) {
        super.setNewsItem(item, newsItem);

        // Recycled holders may carry overlays from a previous item, so they are hidden before the
        // branches below show what applies.
        videoIcon.setVisibility(View.GONE);
        countLabel.setVisibility(View.GONE);

        // populate view
        title.setText(newsItem.getTitle());

        // Collects the time and byline text. isSpan records that a formatted time was added and,
        // with the length check, decides whether the byline needs a leading space.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        boolean isSpan = false;

        String updateTime = NewsItemUtils.getUpdateTime(newsItem);

        // A recent update time is formatted and followed by the updated suffix. Only the suffix
        // gets the small light spans, from the end of the formatted text to the end of the
        // builder; for example, text of length 12 plus a suffix of length 8 is spanned over 12 to
        // 20.
        if (updateTime != null) {
            boolean updatedWithinADay = DateUtils.isLessThanADay(newsItem.getUpdated());
            if (updatedWithinADay) {
                Resources r = context.getResources();
                String text = r.getString(StringRes.updated_time_format, updateTime);
                String updatedText = r.getString(StringRes.updated_suffix);
                ssb.append(text).append(updatedText);

                int sizeSmall = r.getDimensionPixelSize(DimenIds.updated_suffix_text_size);
                Typeface tf = TypefaceUtils.obtainCustomizedTypeface("Averta-Light");
                int spanStart = text.length();
                int spanEnd = ssb.length();
                ssb.setSpan(new TypefaceUtils.CustomTypefaceSpan(tf), spanStart, spanEnd, Spannable
                        .SPAN_EXCLUSIVE_INCLUSIVE);
                ssb.setSpan(new AbsoluteSizeSpan(sizeSmall), spanStart, spanEnd, Spannable
                        .SPAN_EXCLUSIVE_INCLUSIVE);

                isSpan = true;
            } else {
                // Older update times go in as plain text with no spans.
                ssb.append(updateTime);
            }
        } else {
            String pubTime = NewsItemUtils.getPublicationTime(newsItem);
            if (pubTime != null) {
                boolean publishedWithinADay = DateUtils.isLessThanADay(newsItem.getPublishedDate
                        ());
                // A recent publication time is wrapped in published_time_format; an older one is
                // appended as it is.
                if (publishedWithinADay) {
                    Resources r = context.getResources();
                    String text = r.getString(StringRes.published_time_format, pubTime);
                    ssb.append(text);
                    isSpan = true;
                } else {
                    ssb.append(pubTime);
                }
            } else {
                // With no time, the date view is hidden, but a byline below can still make it
                // visible again.
                dateView.setVisibility(View.GONE);
            }
        }

        // The first structured byline wins. The creator list is used only when the item has no
        // bylines.
        boolean showCreators = true;

        List<Article.Byline> wnBylines;
        if (newsItem instanceof Article && (wnBylines = ((Article) newsItem).getWnBylines()) !=
                null && wnBylines.size() > 0) {
            Article.Byline wnByline = wnBylines.get(0);

            String text = NewsItemUtils.getAdornByline(wnByline);

            // The space keeps the byline from touching the time text; it falls inside the byline's
            // span.
            boolean appendWithSpace = (ssb.length() > 0 || isSpan);
            if (appendWithSpace) {
                text = " " + text;
            }

            Resources r = context.getResources();

            int spanStart = ssb.length();
            ssb.append(text);
            int spanEnd = ssb.length();

            int sizeSmall = r.getDimensionPixelSize(DimenIds.byline_text_size);
            Typeface tf = TypefaceUtils.obtainCustomizedTypeface("Averta-Light");

            ssb.setSpan(new TypefaceUtils.CustomTypefaceSpan(tf), spanStart, spanEnd, Spannable
                    .SPAN_EXCLUSIVE_INCLUSIVE);
            ssb.setSpan(new AbsoluteSizeSpan(sizeSmall), spanStart, spanEnd, Spannable
                    .SPAN_EXCLUSIVE_INCLUSIVE);

            showCreators = false;
        }

        if (showCreators) {
            // getDcCreator must not return null. Names are joined with ", " after the byline
            // prefix, so a creator list of A and B gives the prefix followed by "A, B", appended
            // directly after any time text.
            List<String> dcCreator = newsItem.getDcCreator();
            if (dcCreator.size() > 0) {

                Resources r = context.getResources();

                int spanStart = ssb.length();
                ssb.append(r.getString(StringRes.byline_prefix)).append(TextUtils.join(", ",
                        dcCreator));
                int spanEnd = ssb.length();

                int sizeSmall = r.getDimensionPixelSize(DimenIds.byline_text_size);
                Typeface tf = TypefaceUtils.obtainCustomizedTypeface("Averta-Light");

                ssb.setSpan(new TypefaceUtils.CustomTypefaceSpan(tf), spanStart, spanEnd, Spannable
                        .SPAN_EXCLUSIVE_INCLUSIVE);
                ssb.setSpan(new AbsoluteSizeSpan(sizeSmall), spanStart, spanEnd, Spannable
                        .SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }

        // Shown only when there is text; an empty builder leaves the visibility as the branches
        // above set it.
        if (ssb.length() > 0) {
            dateView.setText(ssb);
            dateView.setVisibility(View.VISIBLE);
        }

        ContentType type = newsItem.getType();

        if (type == ContentType.ARTICLE && !newsItem.isSlideshow()) {
            Article article = (Article) newsItem;

            Article.Enclosure enclosure = article.getEnclosure();
            boolean hasMediaContent = enclosure != null;

            ContentItem.Surfaceable surfaceable = newsItem.getWnSurfaceable();
            ContentItem video = surfaceable != null ? surfaceable.getVideoClip
                    (NetworkUtils.isBroadband(), Platform.ANDROID) : null;

            boolean hasVideo = video != null;

            // As in the compact row, the enclosure image is preferred, a video only adds the play
            // icon, and otherwise the count badge shows when there is more than one image.
            if (hasMediaContent) {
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
                // The first video thumbnail is used, or a null URL when the video has none.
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
            ContentItem.Thumbnail thumbnail = newsItem.getThumbnail();
            boolean hasThumbnail = thumbnail != null;
            if (hasThumbnail) {
                // The play icon stays hidden here until the load callback reveals it.
                loadImageWithFallback(thumbnail.getUrl(), image, videoIcon);
                mediaContainer.setVisibility(View.VISIBLE);
            } else {
                mediaContainer.setVisibility(View.GONE);
                videoIcon.setVisibility(View.GONE);
            }
            countLabel.setVisibility(View.GONE);
        } else if (type == ContentType.ARTICLE && newsItem.isSlideshow()) {
            boolean loadImage = false;
            String imageUrl = null;

            List<Article.Image> wnImages = ((Article) newsItem).getWnImages();

            if (wnImages != null && wnImages.size() > 0) {
                Article.Image image = wnImages.get(0);
                loadImage = image != null;
                if (loadImage) {
                    // The image URL is percent-decoded before loading.
                    imageUrl = Uri.decode(image.getWnUrl());
                }
            } else {
                // Without images, the first media content of the media group is used;
                // getMediaGroup must return non-null here.
                ContentItem.MediaGroup mediaGroup = newsItem.getMediaGroup();

                List<ContentItem.MediaGroup.MediaContent> mediaContents = mediaGroup
                        .getMediaContents();
                if (mediaContents != null && mediaContents.size() > 0) {
                    ContentItem.MediaGroup.MediaContent mediaContent = mediaContents.get(0);
                    loadImage = mediaContent != null;
                    if (loadImage) {
                        imageUrl = mediaContent.getUrl();
                    }
                }
            }

            if (loadImage && imageUrl != null) {
                loadImage(imageUrl, image);
                mediaContainer.setVisibility(View.VISIBLE);
            } else {
                mediaContainer.setVisibility(View.GONE);
                videoIcon.setVisibility(View.GONE);
            }

            // Slideshows always show the text label with its own background, even when no image is
            // found.
            countLabel.setBackgroundResource(Drawable2.slideshow_label_background);
            countLabel.setText(StringRes.slideshow_label);
            countLabel.setVisibility(View.VISIBLE);
        }

        // Colors are applied after the views are filled, using the same section fields as the
        // compact row.
        if (!item.isBreakingNews()) {
            applyNormalStyle(item.timestampColorValue, item.backgroundColorValue);
        } else {
            applyBreakingNewsStyle(item.timestampColorValue, item.backgroundColorValue);
        }
    }
}
