/*
 * Horizontal list of large story cards that snaps one card per swipe. Setting a new section clears
 * the cards at once and starts a background fetch of up to that section's display count of
 * stories. A result is shown only if its section is still the current one, so a slow fetch for an
 * earlier section never replaces newer cards.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.sydania.news.model.config.Section;

import java.util.ArrayList;
import java.util.List;

import app.feed.ContentItem;
import app.fetch.FeedFetcher;
import app.res.LayoutRes;
import news.feed.adapter.RichNewsViewHolder;

/**
 * The stories of a section's feed as large cards (the rich story row), swiped one page at a time.
 */
public class NewsItemHeroCarouselView extends RecyclerView
{
    private final CardAdapter adapter = new CardAdapter();
    private Section section;

    public NewsItemHeroCarouselView(Context context)
    {
        super(context);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The snap helper and the card width set in onCreateViewHolder together make one swipe
        // move exactly one card.
        new PagerSnapHelper().attachToRecyclerView(this);
        setAdapter(adapter);
    }

    /** Shows the stories of the section's feed (its display count), loading them when the section changes. */
    public void setNewItems(Section section)
    {
        // This is an identity check: passing the same Section object again neither clears nor
        // reloads the cards.
        if (section == this.section)
        {
            return;
        }
        this.section = section;
        // Emptying the cards first stops the previous section's stories from showing while the new
        // ones load.
        adapter.setStories(section, new ArrayList<ContentItem>());
        // With no feed or no feed URL, the carousel stays empty and nothing is fetched.
        if (section.getFeed() != null && section.getFeed().feedUrl != null)
        {
            // The task runs on the thread pool executor, so it does not wait behind other tasks on
            // the serial default executor.
            new FeedTask(section).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private class FeedTask extends AsyncTask<Void, Void, List<ContentItem>>
    {
        private final Section feedSection;

        FeedTask(Section feedSection)
        {
            this.feedSection = feedSection;
        }

        @Override
        protected List<ContentItem> doInBackground(Void... params)
        {
            try
            {
                // This blocks the background thread until the fetch future completes. The 0 and
                // true arguments are passed through to the fetcher unchanged.
                return FeedFetcher.submitFetchFeed(feedSection.uuid, feedSection.getFeed().feedUrl,
                        feedSection.displayCount, 0, true).get();
            }
            catch (Exception e)
            {
                Log.e("NewsItemHeroCarouselView", "Failed to get stories.", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<ContentItem> stories)
        {
            // Failed fetches return null and are dropped, as are results for a section that has
            // been replaced since the task started.
            if (stories != null && feedSection == section)
            {
                adapter.setStories(feedSection, stories);
            }
        }
    }

    private static class CardAdapter extends RecyclerView.Adapter<RichNewsViewHolder>
    {
        private Section section;
        private List<ContentItem> stories = new ArrayList<>();

        void setStories(Section section, List<ContentItem> stories)
        {
            this.section = section;
            // The list is replaced by reference, and notifyDataSetChanged rebinds every visible
            // card.
            this.stories = stories;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RichNewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_news_item_rich, parent, false);
            // Each card takes the carousel's full width, so one card fills one page. Before the
            // parent has been laid out, its width is 0, so the card falls back to MATCH_PARENT.
            view.getLayoutParams().width = parent.getWidth() > 0 ? parent.getWidth() : ViewGroup.LayoutParams.MATCH_PARENT;
            return new RichNewsViewHolder(view, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull RichNewsViewHolder holder, int position)
        {
            holder.setNewsItem(section, stories.get(position));
        }

        @Override
        public int getItemCount()
        {
            return stories.size();
        }
    }
}
