/*
 * Shared base for news row holders. It looks up the common child views once, gives them
 * accessibility descriptions, and keeps the section and content item from the last bind.
 * Subclasses call setNewsItem first to store both, then fill the views and apply one of the two
 * color styles. The styles set title, date, label and background colors, falling back to fixed
 * colors when section colors are null.
 */
package news.feed.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.sydania.news.model.config.Section;
import com.sydania.news.widget.CustomTextView;
import com.squareup.picasso.Picasso;

import app.feed.ContentItem;
import app.res.StringRes;
import app.res.ViewIds;
import app.util.NewsItemUtils;

public abstract class NewsItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * One static Picasso instance, obtained when the class loads, is shared by all holders.
     */
    protected static Picasso picasso = Picasso.get();

    public final ViewGroup container;
    public final ViewGroup mediaContainer;
    public final ImageView image;
    public final ImageView videoIcon;
    public final CustomTextView countLabel;
    public final CustomTextView title;
    public final CustomTextView dateView;
    /**
     * The new label is the only lookup the style methods check for null; the other views get
     * content descriptions immediately, so they must exist in the layout.
     */
    public final CustomTextView newLabel;

    protected Section item;
    protected ContentItem newsItem;

    public NewsItemViewHolder(View itemView) {
        super(itemView);

        this.container = (ViewGroup) itemView.findViewById(ViewIds.container);
        this.mediaContainer = (ViewGroup) itemView.findViewById(ViewIds.media_container);
        this.image = (ImageView) itemView.findViewById(ViewIds.news_image);
        this.image.setContentDescription(itemView.getContext().getString(StringRes.news_image_description));
        this.videoIcon = (ImageView) itemView.findViewById(ViewIds.video_icon);
        this.videoIcon.setContentDescription(itemView.getContext().getString(StringRes.video_icon_description));
        this.countLabel = (CustomTextView) itemView.findViewById(ViewIds.count_label);
        this.countLabel.setContentDescription(itemView.getContext().getString(StringRes.count_label_description));
        this.title = (CustomTextView) itemView.findViewById(ViewIds.news_title);
        this.title.setContentDescription(itemView.getContext().getString(StringRes.news_title_description));
        this.dateView = (CustomTextView) itemView.findViewById(ViewIds.news_date);
        this.dateView.setContentDescription(itemView.getContext().getString(StringRes.news_date_description));
        this.newLabel = (CustomTextView) itemView.findViewById(ViewIds.new_label);
    }

    /**
     * Breaking news style: white title, the timestamp color or white for the date and the label,
     * and the section background or TEXT_COLOR_SECONDARY.
     */
    public void applyBreakingNewsStyle(Integer timestampColor, Integer backgroundColor) {
        this.title.setTextColor(Color.WHITE);
        this.dateView.setTextColor(timestampColor != null ? timestampColor : Color.WHITE);

        if (this.newLabel != null) {
            this.newLabel.setTextColor(timestampColor != null ? timestampColor : Color.WHITE);
        }

        this.container.setBackgroundColor(backgroundColor != null ? backgroundColor :
                NewsItemUtils.TEXT_COLOR_SECONDARY);
    }

    /**
     * Normal style: tertiary title color, the timestamp color or the accent color for the date and
     * the label, and the section background or white.
     */
    public void applyNormalStyle(Integer timestampColor, Integer backgroundColor) {
        this.title.setTextColor(NewsItemUtils.TEXT_COLOR_TERTIARY);
        this.dateView.setTextColor(timestampColor != null ? timestampColor :
                NewsItemUtils.TEXT_COLOR_ACCENT);

        if (this.newLabel != null) {
            this.newLabel.setTextColor(timestampColor != null ? timestampColor :
                    NewsItemUtils.TEXT_COLOR_ACCENT);
        }

        this.container.setBackgroundColor(backgroundColor != null ? backgroundColor : Color
                .WHITE);
    }

    /**
     * Must run before a subclass fills the views, because click handlers read these two fields.
     */
    public void setNewsItem(Section item, ContentItem newsItem) {
        this.item = item;
        this.newsItem = newsItem;
    }

}
