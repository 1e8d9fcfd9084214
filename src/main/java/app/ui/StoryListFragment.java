/*
 * Shows one or more news sections in a RecyclerView with pull-to-refresh, sticky section headers,
 * native ad rows and paging. Sections come from the arguments in onCreateView; onActivityCreated
 * then builds the adapter, hooks up ad tracking and refresh, and starts the first load, so that
 * order is required. FeedLoadTask fetches every section in the background and posts each result to
 * the UI thread, where SectionLoader (first load and paging) or RefreshLoader (pull and stale
 * refresh) merges it into StoryAdapter. The adapter keeps stories per section in order and
 * flattens them into rows.
 */
package app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sydania.news.App;
import com.sydania.news.activity.WebActivity;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import app.ads.InboxScrollHandler;
import app.config.AppConfigManager;
import app.fetch.FeedFetcher;
import app.feed.ContentItem;
import app.res.LayoutRes;
import app.res.StringRes;
import app.res.ViewIds;
import app.util.AppUtils;
import app.util.NetworkUtils;
import app.util.NewsItemUtils;
import news.feed.adapter.BasicViewHolder;
import news.feed.adapter.CompactNewsViewHolder;
import news.feed.adapter.NativeAdEnabledAdapter;
import news.feed.adapter.RichNewsViewHolder;
import news.feed.adapter.SectionViewHolder;

/**
 * A {@link Fragment} implementation that presents a swipe-to-refresh list view for a list of stories.
 */
public final class StoryListFragment extends Fragment {
    /**
     * Receives taps on section headers; the adapter never reports breaking news headers.
     */
    public interface SectionClickListener {
        public void onClick(Section section);
    }

    private static final String TAG = "StoryListFragment";
    private static final String ARG_SECTIONS = "arg_sections";

    /**
     * Created in onActivityCreated; onConfigurationChanged and the loaders assume it already
     * exists.
     */
    private StoryAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private TextView emptyView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;

    private SectionClickListener sectionClickListener;
    /**
     * Filled from the arguments in onCreateView; onActivityCreated reads sections.get(0), so the
     * list must hold at least one section.
     */
    private List<Section> sections;
    /**
     * True while a page started by LoadMoreListener is loading. It stops a second page load from
     * starting and makes SectionLoader use the in-list progress row instead of the full-screen
     * progress bar.
     */
    private boolean loadingMore = false;
    private ViewGroup adContainer;
    private InboxScrollHandler impressionTracker;
    /**
     * Wall-clock time of the last successful load; 0 means none yet, which keeps refreshIfStale
     * from firing before the first load completes.
     */
    private long lastRefreshTime = 0;
    /**
     * Reset at each pull refresh; RefreshLoader sets it on the first non-empty multi-section
     * result so old stories are cleared once per refresh, not once per section.
     */
    private boolean replaceOnLoad = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set up the list view.
        Advertising advertising = AppConfigManager.getInstance().getAppConfig().advertising;
        // The ad interval is the native ad frequencyIndex only when ads are enabled and a native
        // ad config exists; otherwise 0, which the adapter turns into no ad rows at all.
        final int adFrequency = (AppUtils.isAdEnabled(advertising) && advertising.nativeAd != null)
                ? advertising.nativeAd.frequencyIndex
                : 0;

        // The first section is the primary one; presetSections then fixes the display order of
        // every section in the adapter before any data arrives.
        adapter = new StoryAdapter(getActivity(), sections.get(0), adFrequency);
        adapter.presetSections(sections);
        adapter.setOnSectionClickListener(sectionClickListener);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // The scroll handler watches both scrolling and data changes so ad impressions track the
        // rows as they move or are rebuilt.
        impressionTracker = new InboxScrollHandler(adContainer);
        recyclerView.addOnScrollListener(impressionTracker);
        adapter.registerAdapterDataObserver(impressionTracker.getDataObserver());

        // Add paging when it has only one section.
        if (sections.size() == 1) {
            recyclerView.addOnScrollListener(new LoadMoreListener());
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh starts a new replace cycle for multi-section results.
                replaceOnLoad = false;

                // Offline there is no loader to stop the spinner, so it is stopped here after the
                // toast.
                if (NetworkUtils.isNetworkConnected()) {
                    // Ads are cleared first so the refreshed list gets fresh ad rows too.
                    adapter.clearAds();
                    new RefreshLoader(sections).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                } else {
                    Toast.makeText(App.getContext(), StringRes.news_no_internet_error, Toast.LENGTH_SHORT).show();

                    swipeRefresh.setRefreshing(false);
                }
            }
        });

        // Start loading news items when list is ready.
        loadSections();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebinds every row so views pick up the new configuration.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_story_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(ViewIds.list);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(ViewIds.news_refresh_layout);
        // The spinner starts at offset 120 and rests at 170 so it does not sit at the very top of
        // the list.
        swipeRefresh.setProgressViewOffset(false, 120, 170);
        progressBar = (ProgressBar) view.findViewById(ViewIds.news_progress);
        emptyView = (TextView) view.findViewById(ViewIds.empty_story_message);
        adContainer = (ViewGroup) view.findViewById(ViewIds.ad_container);

        recyclerView.setContentDescription(getString(StringRes.news_list_cd));

        Bundle args = getArguments();
        // newInstance always stores the list under ARG_SECTIONS; a fragment created without it has
        // no sections.
        sections = args.getParcelableArrayList(ARG_SECTIONS);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Coming back to the fragment may trigger an automatic refresh.
        refreshIfStale();
    }

    public void setOnSectionClickListener(SectionClickListener sectionClickListener) {
        this.sectionClickListener = sectionClickListener;
        // The listener is kept for an adapter created later and forwarded now if one exists.
        if (adapter != null) {
            adapter.setOnSectionClickListener(sectionClickListener);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // lastRefreshTime stays 0 until a load has finished, which happens only after
        // onActivityCreated built the adapter, so refreshIfStale never reaches the adapter before
        // it exists.
        refreshIfStale();
    }

    private void refreshIfStale() {
        // For example, with a threshold of 300000 ms, a last load 400000 ms ago refreshes, while
        // one 200000 ms ago does nothing.
        if (getUserVisibleHint() && lastRefreshTime > 0) {
            long autoRefreshThreshold = AppConfigManager.getInstance().getAppConfig()
                    .getNewsAutoRefreshThresholdMilliSec();
            long timeToLastRefresh = System.currentTimeMillis() - lastRefreshTime;

            // Refresh the feed when it's stale.
            if (timeToLastRefresh > autoRefreshThreshold) {
                Log.i(TAG, "Refreshing news automatically after " + timeToLastRefresh + " milliseconds");

                // Clear ads to make sure that we refresh the ads as well.
                adapter.clearAds();
                new RefreshLoader(sections).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Loads all news items from the server.
     */
    private void loadSections() {
        // Page 0, so the loader replaces rather than appends.
        new SectionLoader(sections, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static StoryListFragment newInstance(List<Section> sections) {
        // Copied into an ArrayList because the bundle stores parcelable ArrayLists.
        return createWithSections(new ArrayList<>(sections));
    }

    public static StoryListFragment newInstance(Section section) {
        ArrayList<Section> sections = new ArrayList<>();
        // A section with an empty sub-section list is shown by itself.
        if (section.subsections == null || section.subsections.size() == 0) {
            sections.add(section);
        } else {
            // Otherwise the subsections are shown in place of the parent, whose own feed is not
            // loaded.
            sections.addAll(section.subsections);
        }

        return createWithSections(sections);
    }

    private static StoryListFragment createWithSections(ArrayList<Section> sections) {
        StoryListFragment fragment = new StoryListFragment();

        Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_SECTIONS, sections);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Base for both loaders: each section's result is published separately, so subclasses handle
     * one section at a time on the UI thread.
     */
    private abstract class FeedLoadTask
            extends AsyncTask<Void, Pair<Section, List<ContentItem>>, Void> {
        protected final List<Section> sections;
        protected final int pageIndex;
        protected final boolean append;

        protected FeedLoadTask(List<Section> sections, int pageIndex, boolean append) {
            this.sections = sections;
            this.pageIndex = pageIndex;
            this.append = append;
        }

        protected FeedLoadTask(Section section, int pageIndex, boolean append) {
            this(Collections.singletonList(section), pageIndex, append);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Start the loads.
            final List<Pair<Section, Future<List<ContentItem>>>> futures = new ArrayList<>();

            // A single section loads its per-load page size; several sections each load only as
            // many stories as they display.
            final boolean hasMultipleSections = sections.size() > 1;

            for (final Section section : sections) {
                // Multiple sections use the display count, a single section the per-load count.
                final int numberOfStories = hasMultipleSections
                        ? section.displayCount
                        : section.perLoadCount;

                // Sections without a feed, with an empty feed URL or uuid, or with a count of 0
                // are skipped and publish nothing, so their onStoriesLoaded never runs.
                if (section.getFeed() != null) {
                    String feedId = section.getFeed().feedUrl;
                    String secId = section.uuid;
                    if (!TextUtils.isEmpty(feedId) && !TextUtils.isEmpty(secId) && numberOfStories > 0) {
                        // Every fetch is submitted before any wait, so they run in parallel;
                        // results are collected afterwards in section order.
                        futures.add(
                                Pair.create(section,
                                        FeedFetcher.submitFetchFeed(secId, feedId, numberOfStories, pageIndex, append)));
                    }
                }
            }

            // Wait for the loads to finish and post results.
            for (Pair<Section, Future<List<ContentItem>>> e : futures) {
                Section section = e.first;
                try {
                    // get blocks this background thread, so a later section that finished early is
                    // still posted after the earlier ones.
                    List<ContentItem> stories = e.second.get();

                    // Post the update to the UI thread.
                    publishProgress(Pair.create(section, stories));

                } catch (Exception ex) {
                    Log.e(TAG, "Failed to get stories.", ex);
                    // A failed fetch is published with null stories, which each loader treats as
                    // an error.
                    publishProgress(Pair.create(section, (List<ContentItem>) null));
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Pair<Section, List<ContentItem>>... values) {
            super.onProgressUpdate(values);

            // publishProgress is always called with one pair, so only the first value is read.
            final Pair<Section, List<ContentItem>> item = values[0];
            final Section section = item.first;
            final List<ContentItem> stories = item.second;

            // Stories of a slideshow section are flagged before any loader sees them.
            if (section.hasSlideshowFeed() && stories != null) {
                for (ContentItem i : stories) {
                    i.setIsSlideshow(true);
                }
            }

            onStoriesLoaded(section, stories);
        }

        protected abstract void onStoriesLoaded(Section section, List<ContentItem> stories);
    }

    /**
     * Reloads the first page of all sections after a refresh.
     */
    private final class RefreshLoader extends FeedLoadTask {
        private final boolean hasMultipleSections;

        public RefreshLoader(List<Section> sections) {
            // Always page 0, with append passed as true.
            super(sections, 0, true);
            hasMultipleSections = sections.size() > 1;
        }

        @Override
        protected void onStoriesLoaded(Section section, List<ContentItem> stories) {
            if (stories != null) {
                // Only successful results update the refresh time, so a failed refresh leaves the
                // feed considered stale.
                lastRefreshTime = System.currentTimeMillis();
                emptyView.setVisibility(View.GONE);

                boolean isBreakingNewsSection = section.isBreakingNews();
                final int numberOfStories = stories.size();

                // With one section, a non-empty result replaces the list; an empty one keeps the
                // old stories and shows the empty text only when the list has no rows.
                if (!hasMultipleSections) {
                    if (numberOfStories > 0) {
                        adapter.setStories(stories);
                        emptyView.setVisibility(View.GONE);
                    } else if (adapter.getItemCount() == 0) {
                        emptyView.setText(StringRes.news_empty_text);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();

                } else if (numberOfStories > 0) {
                    // The old stories are dropped once, when the first section of the refresh arrives.
                    if (!replaceOnLoad) {
                        replaceOnLoad = true;
                        adapter.clear();
                    }
                    // setStories clears every section and stores these stories under the primary
                    // section, so sections already added during this refresh are dropped.
                    if (isBreakingNewsSection) {
                        adapter.setStories(stories);
                    } else {
                        adapter.setSectionAndStories(section, stories);
                    }
                    adapter.notifyDataSetChanged();
                }

            } else if (!hasMultipleSections) {
                FragmentActivity activity = getActivity();
                if (activity != null && isAdded()) {
                    Toast.makeText(activity, StringRes.news_refresh_error, Toast.LENGTH_SHORT).show();
                }
            }

            // The spinner is stopped after every result, success or failure.
            swipeRefresh.setRefreshing(false);
        }
    }

    private class SectionLoader extends FeedLoadTask {
        private final boolean hasMultipleSections;

        public SectionLoader(Section section, int pageIndex) {
            // append is true only for pages after the first.
            super(section, pageIndex, pageIndex > 0);
            hasMultipleSections = false;
        }

        public SectionLoader(List<Section> section, int pageIndex) {
            super(section, pageIndex, pageIndex > 0);
            // Several sections switch onStoriesLoaded to per-section placement with headers.
            hasMultipleSections = section.size() > 1;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            emptyView.setVisibility(View.GONE);
            // Pull-to-refresh stays disabled until a result handler turns it back on.
            swipeRefresh.setEnabled(false);

            if (loadingMore) {
                // During paging the progress row is appended to the list, so it shows below the
                // loaded stories.
                StoryAdapter adapter = (StoryAdapter)recyclerView.getAdapter();
                adapter.addProgressBar();
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onStoriesLoaded(Section section, List<ContentItem> stories) {
            if (stories != null) {
                if (!loadingMore) {
                    // Paging results leave the refresh time alone, so scrolling does not postpone
                    // an automatic refresh.
                    lastRefreshTime = System.currentTimeMillis();

                } else {
                    StoryAdapter adapter = (StoryAdapter)recyclerView.getAdapter();
                    // Must run before addStories, because removeProgressBar drops the last row and
                    // that row is only the progress row at this point.
                    adapter.removeProgressBar();
                }

                boolean isBreakingNewsSection = section.isBreakingNews();

                final int numberOfStories = stories.size();

                // If the feed only returns one item of type HTML redirect user to open link.
                if (numberOfStories == 1 && stories.get(0).contentType.equals("HTML")) {
                    startActivity(WebActivity.newInstance(getActivity(), section.title, stories.get(0).contentValue, false));
                    getActivity().onBackPressed();
                    return;
                }

                // A single section and breaking news both go straight into the primary list
                // without their own header.
                if (!hasMultipleSections || isBreakingNewsSection) {
                    if (pageIndex > 0) {
                        // Append the next page to the existing stories.
                        adapter.addStories(stories);
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setEnabled(true);

                    } else if (numberOfStories > 0) {
                        adapter.setStories(stories);
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setEnabled(true);
                        // Show special text when the feed is empty.
                    } else if (adapter.getItemCount() == 0 && !isBreakingNewsSection) {
                        emptyView.setText(StringRes.news_empty_text);
                        emptyView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setEnabled(true);
                    }

                    // Add the stories of one section in the multi-section case. Make sure these
                    // sections have a valid number of stories, though.
                } else if (numberOfStories > 0) {
                    // Each section is stored under its own key, so sections arriving in any order
                    // still show in the preset order.
                    adapter.setSectionAndStories(section, stories);
                    // Hide the progress bar after the load.
                    emptyView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setEnabled(true);
                }

                adapter.notifyDataSetChanged();

            }  else if (loadingMore) {
                adapter.removeProgressBar();
                swipeRefresh.setEnabled(true);
            }  else if (adapter.getItemCount() == 0 && !section.isBreakingNews()) {
                emptyView.setText(StringRes.news_error_text);
                emptyView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setEnabled(true);
            }
        }
    }

    /**
     * Triggers the loading of more stories.
     */
    private class LoadMoreListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Counts every row, including headers, ads and the progress row.
            final int totalItemCount = adapter.getItemCount();

            // Only trigger a load when we are rather close to the end.
            boolean loadMore =
                    layoutManager.findLastCompletelyVisibleItemPosition() >= (totalItemCount - 5);

            // For example, with 20 rows, a last fully visible position of 15 or more starts a
            // load.
            if (loadMore && !loadingMore) {
                // Very special case handling for the case where one section is used.
                Section mainSection = sections.get(0);

                // Set before the load so further scroll events are ignored; the anonymous subclass
                // resets it in onPostExecute.
                loadingMore = true;
                List<ContentItem> loaded = adapter.storiesBySection.get(mainSection); // the rows also hold ads
                // For example, 10 stored stories give page 11, and none gives page 1.
                new SectionLoader(mainSection, (loaded == null ? 0 : loaded.size()) + 1) {
                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        loadingMore = false;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Flattens the per-section stories into rows typed 0 for a section header, 1 for the rich
     * first story, 2 for compact stories, 3 for the progress row and 100 for an ad. Every data
     * change goes through rebuildItems except the progress row, which is added and removed in
     * place.
     */
    private static class StoryAdapter extends NativeAdEnabledAdapter {
        private class ListItem {
            public int viewType;
            public Section section;
            public ContentItem story;

            public ListItem(int viewType, Section section, ContentItem story) {
                this.viewType = viewType;
                this.section = section;
                this.story = story;
            }
        }

        private final Section primarySection;
        /**
         * Keeps track of all the stories currently being seen, mapped to their section.
         */
        private LinkedHashMap<Section, List<ContentItem>> storiesBySection = new LinkedHashMap<>();
        private List<ListItem> items = new ArrayList<>();
        /**
         * Counts stories added since the last ad row during a rebuild.
         */
        private int itemsSinceAd = 0;
        private LayoutInflater inflater;
        private SectionClickListener clickListener;
        private boolean showSectionHeader = false;

        public StoryAdapter(Context context, Section primarySection, int adFrequency) {
            super(context);
            this.primarySection = primarySection;
            inflater = LayoutInflater.from(context);

            storiesBySection.put(primarySection, null);

            // Set the ad configuration.
            setAdInterval(adFrequency);
        }

        /**
         * With an interval of 5, an ad row follows every fifth story. With 0, the counter is
         * already 1 when first checked and never equals 0 again, so no ad rows appear.
         */
        private void maybeAddAd(Section section) {
            if (itemsSinceAd == adInterval) {
                itemsSinceAd = 0;
                items.add(new ListItem(100, section, null));
            }
        }

        /**
         * Rebuilds the list of stories.
         */
        private void rebuildItems() {
            // Rows are recreated from scratch, which also drops any progress row.
            items.clear();
            itemsSinceAd = 0;

            for (Map.Entry<Section, List<ContentItem>> e : storiesBySection.entrySet()) {
                final Section section = e.getKey();
                final List<ContentItem> stories = e.getValue();

                if (stories == null || stories.isEmpty()) {
                    continue;
                }

                // This is only displayed for multi-news feeds.
                if (!section.equals(primarySection) || showSectionHeader) {
                    // The primary section gets a header only after setSectionAndStories has turned
                    // showSectionHeader on.
                    items.add(new ListItem(0, section, null));
                }

                // De-duplicate stories.
                boolean isFirst = true;
                // Duplicates are removed per section only; the same guid in two sections shows
                // twice.
                Set<String> storyIds = new HashSet<>();
                for (ContentItem story : stories) {
                    String id = story.getGuid().getText();
                    if (!storyIds.contains(id)) {
                        storyIds.add(id);
                        // The first story in a section is a rich news view.
                        if (isFirst) {
                            isFirst = false;

                            items.add(new ListItem(1, section, story));

                        } else {
                            items.add(new ListItem(2, section, story));
                        }

                        // The ad count runs across section boundaries, so an ad can fall in a
                        // later section.
                        itemsSinceAd++;
                        maybeAddAd(section);
                    }
                }
            }

            notifyDataSetChanged();
        }

        public void addProgressBar() {
            // Added as the last row; removeProgressBar relies on it staying last.
            items.add(new ListItem(3, null, null));
            notifyItemInserted(items.size() - 1);
        }

        public void addStories(List<ContentItem> stories) {
            // An empty list changes nothing and skips the rebuild.
            if (stories.size() > 0) {
                List<ContentItem> mainStories = storiesBySection.get(primarySection);
                if (mainStories == null) {
                    mainStories = new ArrayList<>();
                    storiesBySection.put(primarySection, mainStories);
                }
                // Appends to the primary list, whose size LoadMoreListener uses for the next page
                // index.
                mainStories.addAll(stories);
                rebuildItems();
            }
        }

        @Override
        public void clearAds() {
            super.clearAds();
            // Resetting the count makes the next rebuild place ads from the top again.
            itemsSinceAd = 0;
        }

        public void clear() {
            for (Map.Entry<Section, List<ContentItem>> e : storiesBySection.entrySet()) {
                // Keys are kept so the section order survives; the rebuild then yields no rows.
                e.setValue(null);
            }
            rebuildItems();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A negative position yields -1 instead of reading the list.
            return position >= 0 ? items.get(position).viewType : -1;
        }

        @Override
        public boolean isSticky(int position) {
            // Only section header rows stick to the top while scrolling.
            return getItemViewType(position) == 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            Section section = null;
            ContentItem story = null;
            ListItem item = items.get(position);
            if(item != null ) {
                section = item.section;
                story = item.story;
            }

            switch (viewHolder.getItemViewType()) {
                case 0: // section header
                    SectionViewHolder sectionViewHolder = (SectionViewHolder)viewHolder;
                    sectionViewHolder.setSection(section);
                    break;
                case 1: // rich news
                    RichNewsViewHolder richViewHolder = (RichNewsViewHolder)viewHolder;
                    richViewHolder.setNewsItem(section, story);
                    break;
                case 2: // compact news
                    CompactNewsViewHolder compactViewHolder = (CompactNewsViewHolder)viewHolder;
                    compactViewHolder.setNewsItem(section, story);
                    break;
                case 100: // ad
                    super.onBindViewHolder(viewHolder, position);
                    // Ad rows always carry the section from maybeAddAd. The background is the
                    // section's own color, else the breaking news color, else -1; the text color
                    // is the default except for breaking news.
                    Integer background = section.backgroundColorValue != null ? section.backgroundColorValue :
                            (section.isBreakingNews() ? NewsItemUtils.BREAKING_NEWS_COLOR : -1);
                    int text = !section.isBreakingNews() ? NewsItemUtils.DEFAULT_TEXT_COLOR : -1;
                    super.applyColors(viewHolder, text, background);
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            switch (viewType) {
                case 0: // section header
                    final View view = inflater.inflate(LayoutRes.layout_item_section_header, parent, false);
                    viewHolder = new SectionViewHolder(view);
                    final RecyclerView.ViewHolder headerHolder = viewHolder;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (clickListener != null) {
                                // Retrieve the current view holder. It's a hack as the callback doesn't provide a view holder.
                                int position = headerHolder.getLayoutPosition();

                                // Retrieve the current section that was clicked.
                                Section currentSection = items.get(position).section;

                                // Only report an action when it's not a breaking news.
                                if (!currentSection.isBreakingNews()) {
                                    clickListener.onClick(currentSection);
                                }
                            }
                        }
                    });

                    break;
                case 1: // rich news
                    final View richView = inflater.inflate(LayoutRes.layout_news_item_rich, parent, false);
                    viewHolder = new RichNewsViewHolder(richView, parent);
                    break;
                case 2: // compact news
                    final View compactView = inflater.inflate(LayoutRes.layout_news_item_compact, parent, false);
                    viewHolder = new CompactNewsViewHolder(compactView);
                    break;
                case 3: // progress bar
                    final View progressView = inflater.inflate(LayoutRes.layout_item_progress_bar, parent, false);
                    viewHolder = new BasicViewHolder(progressView);
                    break;
                case 100: // ad
                    viewHolder = super.onCreateViewHolder(parent, viewType);
                    break;
            }

            return viewHolder;
        }

        @Override
        public void onDestroyStickyView(RecyclerView.ViewHolder viewHolder) {
            // Alpha is restored to 1 both before a view sticks and after it stops sticking.
            viewHolder.itemView.setAlpha(1);
        }

        @Override
        public void onPrepareStickyView(RecyclerView.ViewHolder viewHolder) {
            viewHolder.itemView.setAlpha(1);
        }

        public void presetSections(List<Section> sections) {
            for (Section s : sections) {
                // Sections start with no stories, so rebuildItems skips them until a load fills
                // them.
                storiesBySection.put(s, null);
            }
        }

        public void removeProgressBar() {
            // Removes whatever row is last; on an empty list this would fail.
            int itemIndex = items.size() - 1;
            items.remove(itemIndex);
            notifyItemRemoved(itemIndex);
        }

        public void setOnSectionClickListener(SectionClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setSectionAndStories(Section section, List<ContentItem> stories) {
            // Once set it stays on, so later rebuilds also show the primary section's header.
            showSectionHeader = true;
            // Copied so later changes to the caller's list do not reach the adapter.
            storiesBySection.put(section, new ArrayList<ContentItem>(stories));
            rebuildItems();
        }

        public void setStories(List<ContentItem> stories) {
            // Replaces everything: clears all sections, then stores the stories under the primary
            // section.
            clear();
            addStories(stories);
        }
    }
}
