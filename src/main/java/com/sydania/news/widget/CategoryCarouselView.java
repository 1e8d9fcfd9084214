/*
 * Lays out a section's subsections as a horizontal carousel of image tiles. Tapping a tile opens
 * that subsection. setSections copies the subsection list into a fresh adapter and sizes the tiles
 * from the display width. It also installs a LinearLayoutManager and, once only, a divider
 * decoration. The sizes are stored in fields that the adapter reads when it inflates each tile, so
 * they are always set before layout creates any view holder.
 */
package com.sydania.news.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydania.news.activity.LinkActivity;
import com.sydania.news.activity.SectionActivity;
import com.sydania.news.activity.WebActivity;
import com.sydania.news.model.config.Section;
import com.squareup.picasso.Picasso;

import app.res.Drawable2;
import app.res.LayoutRes;
import app.res.ViewIds;
import app.util.ColorUtils;
import app.util.ViewUtils;
import app.text.StringUtils;
import navigation.Navigator;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields title, itemWidth and itemHeight are shared with the inner adapter and holders. They
 * hold the values from the last setSections call.
 */
public final class CategoryCarouselView extends RecyclerView {

    private int itemWidth, itemHeight;
    private Context context;
    private String title;

    public CategoryCarouselView(Context context) {
        this(context, null);
    }

    public CategoryCarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryCarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Worked example with a 1080 px display: two subsections give 540x324 tiles, and five give
     * 432x324. An empty list also takes the second branch. All arithmetic is integer division.
     */
    public void setSections(Section section) {
        this.title = section.title;
        List<Section> sections = section.subsections;
        SectionAdapter adapter = new SectionAdapter(getContext(), new ArrayList<>(sections));
        setAdapter(adapter);

        final int size = sections.size();
        if (size > 0 && size < 3) {
            itemWidth = ViewUtils.getDisplayWidth() / size;
            itemHeight = itemWidth * 3 / 5;
        } else {
            itemWidth = ViewUtils.getDisplayWidth() * 2 / 5;
            itemHeight = itemWidth * 3 / 4;
        }

        LayoutManager layoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(layoutManager);
        // The check keeps repeated setSections calls from stacking decorations, which would draw
        // every divider again per call.
        if (getItemDecorationCount() == 0) addItemDecoration(new SectionDividerDecoration(context));
    }

    private class SectionViewHolder extends RecyclerView.ViewHolder implements OnClickListener {

        public CustomTextView titleView;
        public ImageView imageView;
        public Section section;

        public SectionViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            imageView = view.findViewById(ViewIds.image);
            titleView = view.findViewById(ViewIds.title);
        }

        /**
         * section is set in onBindViewHolder before any tap can reach here. The fallback branch
         * casts the view's context to Activity, so the carousel must be hosted in an Activity
         * context.
         */
        @Override
        public void onClick(View view) {
            if (section.hasValidRoute())
                Navigator.INSTANCE.navigate(view.getContext(), section.route, section);
            else {
                Activity activity = (Activity) view.getContext();
                if (StringUtils.areEqual(section.targetDisplay, "internalBrowser")) {
                    // The title is blanked when it equals "default". The last argument is the
                    // inverse of showAds().
                    activity.startActivity(WebActivity.newInstance(
                            activity,
                            section.title.equals("default") ? "" : section.title,
                            section.getFeed().feedUrl,
                            !section.showAds()
                    ));
                } else if (StringUtils.areEqual(section.targetDisplay, "externalBrowser")) {
                    activity.startActivity(LinkActivity.newInstance(activity, section.title, section.getFeed().feedUrl));
                } else {
                    // The carousel's own title is passed as the parent section's title.
                    Intent intent = SectionActivity.newIntent(activity, section, CategoryCarouselView.this.title);
                    activity.startActivity(intent);
                }
            }
        }

        public void setSection(Section section) {
            this.section = section;
        }
    }

    /**
     * divider is static, so all instances draw with whichever drawable the most recent constructor
     * loaded.
     */
    public static class SectionDividerDecoration extends RecyclerView.ItemDecoration {
        private static Drawable divider;

        public SectionDividerDecoration(Context context) {
            divider = ContextCompat.getDrawable(context, Drawable2.divider);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);

            // Each divider spans the parent's padded height. It starts just past the child's right
            // margin and is as wide as the drawable's intrinsic width. onDrawOver paints it above
            // the tiles.
            final int top = parent.getPaddingTop(), bottom = parent.getHeight() - parent.getPaddingBottom();
            final int childCount = parent.getChildCount();

            // Draw the divider just right of each visible child
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                final int left = child.getRight() + params.rightMargin;
                final int right = left + divider.getIntrinsicWidth();
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    private class SectionAdapter extends RecyclerView.Adapter<SectionViewHolder> {

        private final Context context;
        private final LayoutInflater inflater;
        private final Picasso picasso;
        private final List<Section> sections;

        public SectionAdapter(Context context, List<Section> sections) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.picasso = Picasso.get();
            this.sections = sections;
        }

        @Override
        public int getItemCount() {
            return sections.size();
        }

        @Override
        public void onBindViewHolder(SectionViewHolder holder, int position) {
            final Section section = sections.get(position);
            final String imageUrl = section.backgroundImageUrl;
            if (!StringUtils.isNullOrEmpty(imageUrl))
                picasso.load(imageUrl).fit().into(holder.imageView);
            else {
                // Clearing the image resource removes any picture left from a recycled tile before
                // the primary colour fills the background.
                holder.imageView.setImageResource(0);
                ColorUtils.setBackgroundToPrimaryColor(holder.imageView);
            }
            holder.titleView.setText(StringUtils.formatTitle(section.title));
            holder.setSection(section);
        }

        @Override
        public SectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View itemView = inflater.inflate(LayoutRes.categoryCarouselItem, parent, false);
            // Each tile's layout size is overwritten with the carousel's computed dimensions,
            // whatever the item layout declares.
            final ViewGroup.LayoutParams params = itemView.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            itemView.setLayoutParams(params);
            return new SectionViewHolder(itemView);
        }
    }
}
