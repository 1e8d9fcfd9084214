/*
 * A horizontally scrolling list that pages through an article's images one at a time. The
 * constructor installs a horizontal layout manager, a PagerSnapHelper so each fling settles on a
 * single image, and the adapter. setWnImages replaces the adapter's list and redraws it, and each
 * bound page loads its URL with Picasso.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.feed.Article;
import app.res.Drawable2;

import java.util.ArrayList;
import java.util.List;

/** The widget images of a story ({@code wn:images}), one per page, swiped horizontally. */
public class WidgetSlideshowView extends RecyclerView
{
    private final ImageAdapter adapter = new ImageAdapter();

    public WidgetSlideshowView(Context context)
    {
        this(context, null);
    }

    public WidgetSlideshowView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(this);
        setAdapter(adapter);
    }

    public void setWnImages(List<Article.Image> images)
    {
        // Clearing first makes this a full replacement; a null list leaves the slideshow empty.
        adapter.images.clear();
        if (images != null)
        {
            adapter.images.addAll(images);
        }
        adapter.notifyDataSetChanged();
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageHolder>
    {
        final List<Article.Image> images = new ArrayList<>();

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            ImageView imageView = new ImageView(parent.getContext());
            // Before the parent is laid out its width is 0, so MATCH_PARENT is used then; once it
            // is measured, each page takes the parent's exact width and fills one page.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(parent.getWidth() > 0 ? parent.getWidth()
                    : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            return new ImageHolder(imageView);
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position)
        {
            Article.Image image = images.get(position);
            ImageView imageView = (ImageView) holder.itemView;
            String caption = image.getWnCaption();
            // The caption is preferred for accessibility, and the title is used when there is
            // none.
            imageView.setContentDescription(caption != null ? caption : image.getWnTitle());
            String url = image.getWnUrl();
            if (url != null && !url.isEmpty())
            {
                // The same placeholder shows while loading and on failure; with no URL it is set
                // directly.
                Picasso.get().load(url).placeholder(Drawable2.imagePlaceholder).error(Drawable2.imagePlaceholder)
                        .into(imageView);
            }
            else
            {
                imageView.setImageResource(Drawable2.imagePlaceholder);
            }
            // The image takes the taps, so they are forwarded to the slideshow's own click
            // handling.
            imageView.setOnClickListener(v -> WidgetSlideshowView.this.performClick());
        }

        @Override
        public int getItemCount()
        {
            return images.size();
        }
    }

    private static class ImageHolder extends RecyclerView.ViewHolder
    {
        ImageHolder(View itemView)
        {
            super(itemView);
        }
    }
}
