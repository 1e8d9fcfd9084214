/*
 * Binds a feed section header row: it shows the section title, colors the row according to whether
 * the section is breaking news, and opens the section when tapped. setSection must run before a
 * click. onClick routes through Navigator when the section has a valid route and otherwise starts
 * SectionActivity for the section.
 */
package news.feed.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sydania.news.App;
import com.sydania.news.activity.SectionActivity;
import com.sydania.news.model.config.Section;
import com.sydania.news.widget.CustomTextView;

import app.res.StringRes;
import app.res.ViewIds;
import app.util.ColorUtils;
import app.util.NewsItemUtils;
import app.text.StringUtils;
import navigation.Navigator;

public final class SectionViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    private final RelativeLayout root;
    public final CustomTextView headline;
    public ImageView liveIcon;

    private Section section;

    public SectionViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);

        // The descriptions come from the application context rather than the item view's context.
        Context context = App.getContext();
        itemView.setContentDescription(context.getResources().getString(StringRes.section_item_description));

        root = (RelativeLayout) itemView.findViewById(ViewIds.container);
        headline = (CustomTextView) itemView.findViewById(ViewIds.section_title);
        headline.setContentDescription(context.getResources().getString(StringRes.section_title_description));

        this.liveIcon = (ImageView) itemView.findViewById(ViewIds.section_icon);
        liveIcon.setContentDescription(context.getResources().getString(StringRes.section_icon_description));
    }

    /**
     * setSection always passes an already resolved int, so the boxed color is never null on that
     * path. The live icon is hidden in this style.
     */
    public void applyBreakingNewsStyle(Integer backgroundColor) {
        root.setBackgroundColor(backgroundColor);
        headline.setTextColor(Color.WHITE);
        this.liveIcon.setVisibility(View.GONE);
    }

    /**
     * White background, and the headline takes the highlight color or TEXT_COLOR_PRIMARY; the live
     * icon is shown.
     */
    public void applyNormalStyle(Integer highlightColor) {
        root.setBackgroundColor(Color.WHITE);
        Integer highlightColorValue = highlightColor;
        int color = highlightColorValue != null ? highlightColorValue : NewsItemUtils.TEXT_COLOR_PRIMARY;
        headline.setTextColor(color);
        this.liveIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The fallback branch also runs when no section is bound, passing a null section to
        // SectionActivity.newIntent; it also requires an Activity context for the cast.
        if (this.section != null && this.section.hasValidRoute()) {
            Navigator.INSTANCE.navigate(v.getContext(), this.section.route, this.section);
        } else {
            Activity activity = (Activity) v.getContext();
            activity.startActivity(SectionActivity.newIntent(activity, section));
        }
    }

    public void setSection(Section section) {
        this.section = section;

        // Requires a non-null section, since both the title and the flags are read without checks.
        String name = StringUtils.toDisplayText(section.title);
        this.headline.setText(name);

        if (section.isBreakingNews()) {
            Integer backgroundColor = section.backgroundColorValue;
            // The section background, or TEXT_COLOR_SECONDARY when it has none, goes through
            // ColorUtils.adjustColorBrightness with a factor of 0.8 before it is used as the row
            // background.
            int color = backgroundColor != null ? backgroundColor : NewsItemUtils.TEXT_COLOR_SECONDARY;

            color = ColorUtils.adjustColorBrightness(color, 0.8f);

            applyBreakingNewsStyle(color);
        } else {
            applyNormalStyle(section.highlightColorValue);
        }
    }

}
