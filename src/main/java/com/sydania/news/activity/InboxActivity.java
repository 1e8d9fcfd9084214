/*
 * Lists the inbox messages held by the Urban Airship message center, newest first and grouped
 * under sticky date headers, and opens the linked story when a message is tapped. refreshMessages
 * pulls the current messages and passes them to InboxAdapter. The adapter sorts them, flattens
 * them into a mixed list of day timestamps, null spacers and message/content pairs, and starts
 * background fetches for stories missing from ItemCache so their titles and thumbnails can be
 * filled in later. A refresh runs on resume, on swipe-to-refresh and whenever the inbox reports an
 * update while the activity is resumed. Category labels are coloured from a map built out of the
 * configured sections.
 */
package com.sydania.news.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.analytics.AnalyticsTracker;
import collections.LookupMap;
import app.config.AppConfigManager;
import app.feed.ContentItem;
import app.res.ColorRes;
import app.res.LayoutRes;
import app.res.StringRes;
import app.res.ViewIds;
import app.util.DateUtils;
import app.util.ItemCache;
import app.util.ViewUtils;

import com.sydania.news.model.config.Section;
import com.sydania.news.widget.CustomTextView;
import com.squareup.picasso.Picasso;
import com.urbanairship.UAirship;

import story.StoryUrls;
import android.util.Pair;
import news.feed.adapter.NativeAdEnabledAdapter;
import app.ads.InboxScrollHandler;
import app.fetch.FeedFetcher;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Future;

public class InboxActivity extends BaseActivity {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private ViewGroup listContainer;
    private TextView emptyView;
    private InboxAdapter inboxAdapter;
    private InboxScrollHandler scrollHandler;

    private com.urbanairship.messagecenter.Inbox messageCenter;

    /**
     * Swipe-to-refresh reloads the inbox's current messages, and refreshMessages turns the spinner
     * off when it is done.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshMessages();
        }
    };

    /**
     * Added in onResume and removed in onPause, so inbox updates trigger a refresh only while the
     * activity is in front.
     */
    private com.urbanairship.messagecenter.InboxListener inboxUpdateListener =
            new com.urbanairship.messagecenter.InboxListener() {
                @Override
                public void onInboxUpdated() {
                    refreshMessages();
                }
            };

    /**
     * items is the flattened list bound to rows: a Long timestamp becomes a date header (type 0),
     * a null entry becomes a placeholder row (type 2), and a Pair of message and optional
     * ContentItem becomes a message row (type 1). Each message adds exactly two entries, a header
     * or a null followed by its pair, so items always has twice as many entries as messages.
     */
    private static class InboxAdapter extends NativeAdEnabledAdapter {
        /**
         * Negates an ascending comparison of sent times, so a message sent at 2000 ms sorts before
         * one sent at 1000 ms and equal times compare as 0. Comparing explicitly instead of
         * subtracting keeps the long difference from being truncated to an int.
         */
        private static final Comparator<com.urbanairship.messagecenter.Message> newestFirst =
                new Comparator<com.urbanairship.messagecenter.Message>() {
                    @Override
                    public int compare(
                            com.urbanairship.messagecenter.Message message,
                            com.urbanairship.messagecenter.Message message2) {
                        long l = message.getSentDateMS();
                        long r = message2.getSentDateMS();

                        return -(l < r ? -1 : l == r ? 0 : 1);
                    }
                };

        private final Context context;
        private final LayoutInflater inflater;
        private final List<Object> items = new ArrayList<>();
        private final List<com.urbanairship.messagecenter.Message> messages = new ArrayList<>();
        private final DateFormat dateFormat =
                DateFormat.getDateInstance(DateFormat.MEDIUM);
        private final Picasso imageLoader;
        /**
         * These stay at an empty map and black until onCreate calls setCategoryColorMap.
         */
        private Map<String, Integer> categoryColors = Collections.emptyMap();
        private int defaultCategoryColor = Color.BLACK;

        InboxAdapter(Context context) {
            super(context);
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            imageLoader = Picasso.get();
        }

        /**
         * Used for the null entries that rebuildItems adds when a message falls on the same day as
         * the one before it.
         */
        private static class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }

        private static class DateHeaderViewHolder extends RecyclerView.ViewHolder {
            public final TextView dateHeader;

            public DateHeaderViewHolder(View itemView) {
                super(itemView);
                dateHeader = (TextView)itemView.findViewById(ViewIds.dateHeader);
            }
        }

        private static class MessageViewHolder extends RecyclerView.ViewHolder {
            public final ViewGroup container;
            public final CustomTextView categoryText;
            public final CustomTextView titleText;
            public final CustomTextView recentText;
            public final CustomTextView dateText;
            public final ImageView thumbnail;
            public final View thumbnailFrame;

            public MessageViewHolder(View itemView) {
                super(itemView);

                categoryText = (CustomTextView)itemView.findViewById(ViewIds.categoryText);
                container = (ViewGroup)itemView.findViewById(ViewIds.messageContainer);
                thumbnail = (ImageView)itemView.findViewById(ViewIds.thumbnail);
                thumbnailFrame = itemView.findViewById(ViewIds.thumbnailFrame);
                titleText = (CustomTextView)itemView.findViewById(ViewIds.titleText);
                dateText = (CustomTextView)itemView.findViewById(ViewIds.dateText);
                recentText = (CustomTextView)itemView.findViewById(ViewIds.recentText);
            }
        }

        private class ItemClickListener implements View.OnClickListener {
            private final com.urbanairship.messagecenter.Message message;

            public ItemClickListener(com.urbanairship.messagecenter.Message message) {
                super();
                this.message = message;
            }

            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                String url = storyUrl(message);
                buildCategorySpan(message);
                Intent intent = StoryActivity.newInstance(context, url);

                // The message is marked read only when the Urban Airship runtime is running.
                if (UAirship.isFlying()) {
                    com.urbanairship.messagecenter.MessageCenter
                            .shared()
                            .getInbox()
                            .markMessagesRead(Collections.singleton(message.getMessageId()));
                }

                // The story opens only when a URL could be built for the message; otherwise a
                // short toast says the story is unavailable.
                if (url != null) {
                    context.startActivity(intent);
                } else {
                    Toast.makeText(
                            view.getContext(),
                            StringRes.storyUnavailable,
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }

        }
        /**
         * Reads the message's "category" extra and colours the whole text with its mapped colour,
         * or with the default when the category is not in the map. It returns null when there is
         * no category, which onBindViewHolder treats as empty and uses to hide the label.
         */
        private CharSequence buildCategorySpan(com.urbanairship.messagecenter.Message message) {
            String category = message.getExtras().getString("category");
            Integer categoryColor = categoryColors.get(category);

            if (categoryColor == null) {
                categoryColor = defaultCategoryColor;
            }

            if (category != null) {
                Spannable spannable = new SpannableString(category);
                spannable.setSpan(
                        new ForegroundColorSpan(categoryColor),
                        0, category.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                return spannable;
            }

            return null;
        }

        /**
         * The title of the fetched story takes precedence over the message's own title.
         */
        private static String resolveTitle(
                com.urbanairship.messagecenter.Message inboxMessage,
                ContentItem content) {
            if (content != null) {
                return content.getTitle();
            }

            return inboxMessage.getTitle();
        }

        /**
         * Uses the fetched story's thumbnail when there is one, and otherwise the message's
         * "image_url" extra. That extra may be null, in which case the row hides its thumbnail
         * frame.
         */
        private static String resolveThumbnailUrl(
                com.urbanairship.messagecenter.Message inboxMessage,
                ContentItem content) {
            if (content != null) {
                ContentItem.Thumbnail thumbnail = content.getThumbnail();
                if (thumbnail != null) {
                    return thumbnail.getUrl();
                }
            }
            return inboxMessage.getExtras().getString("image_url");
        }

        private static String storyUrl(com.urbanairship.messagecenter.Message message) {
            return StoryUrls.getStoryUrl(message);
        }

        /**
         * Fetches the full ContentItem for one message's story off the main thread, then swaps in
         * a new pair at the row's position so that the row rebinds with the fetched title and
         * thumbnail.
         */
        private class ThumbnailLoadTask
                extends AsyncTask<Void, Void, ContentItem> {
            private final Context context;
            private final int position;
            private final Pair<com.urbanairship.messagecenter.Message, ContentItem> pair;

            public ThumbnailLoadTask(
                    Context context,
                    int adapterIndex,
                    Pair<com.urbanairship.messagecenter.Message, ContentItem> inboxItemPair) {
                this.context = context;
                position = adapterIndex;
                pair = inboxItemPair;
            }

            @Override
            protected ContentItem doInBackground(Void... voids) {
                String storyUrl = storyUrl(pair.first);
                ContentItem item = null;

                try {
                    Future<?> future = FeedFetcher.submitFetchItem(context, storyUrl);

                    // Blocks this background thread until the fetch ends; any exception, including
                    // a failed cast, is logged and yields null, which leaves the row as it was.
                    item = (ContentItem) future.get();
                } catch (Exception e) {
                    Log.e("InboxAdapter", "Failed to get " + storyUrl, e);
                }
                return item;
            }

            @Override
            protected void onPostExecute(ContentItem contentItem) {
                super.onPostExecute(contentItem);

                // The list may have been rebuilt since this task started. The bounds check and the
                // identity check against the original pair keep a stale result out of a different
                // entry: if a refresh put a new pair object at position 5, the old task finds
                // items.get(5) != pair and does nothing.
                if (contentItem != null && position < items.size() && items.get(position) == pair) {
                    com.urbanairship.messagecenter.Message message = pair.first;
                    Pair<com.urbanairship.messagecenter.Message, ContentItem> item =
                            Pair.create(message, contentItem);

                    // The replacement Pair is a new object, so the row also gets a new
                    // identity-based id from getItemId.
                    items.set(position, item);
                    notifyItemChanged(position);
                }
            }
        }

        /**
         * The image is resized to the view's size as ViewUtils reports it, and an empty or null
         * URL loads nothing.
         */
        private void loadThumbnail(String url, ImageView imageView) {
            ViewUtils.Size size = ViewUtils.getSize(imageView);

            if (!TextUtils.isEmpty(url)) {
                imageLoader
                        .load(url)
                        .resize(size.width, size.height)
                        .into(imageView);
            }
        }

        /**
         * Rebuilds the whole flattened list from the sorted messages; fetch tasks left over from
         * an earlier build are ignored through their identity check.
         */
        private void rebuildItems() {
            ItemCache itemCache = ItemCache.getInstance();

            items.clear();

            // Day indexes for dates after 1970 are never negative, so the first such message
            // always gets a header.
            int lastDayId = -1;
            TimeZone timeZone = TimeZone.getDefault();

            for (com.urbanairship.messagecenter.Message message : messages) {
                long timestamp = message.getSentDateMS();
                // Local day index; a date header is added whenever the day changes
                int dayId =
                        (int)((timestamp + timeZone.getOffset(timestamp)) / 86400000L);

                // Example with a UTC+2 offset of 7,200,000 ms: a message sent at 79,200,000 ms
                // (22:00 UTC on day 0) gives (79,200,000 + 7,200,000) / 86,400,000 = 1, so it is
                // counted on local day 1.
                if (lastDayId != dayId) {
                    items.add(timestamp);
                    lastDayId = dayId;
                } else {
                    // The null entry keeps the two-entries-per-message layout and renders as a
                    // placeholder row.
                    items.add(null);
                }

                // The cache is keyed by story URL. On a miss the pair carries null content, and a
                // fetch starts for index items.size() - 1, which is the pair just added.
                ContentItem content = itemCache.lookup(storyUrl(message));
                Pair<com.urbanairship.messagecenter.Message, ContentItem> info =
                        Pair.create(message, content);

                items.add(info);

                if (content == null) {
                    new ThumbnailLoadTask(context, items.size() - 1, info)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;

            // These view type numbers must match getItemViewType: 0 is a date header, 1 a message
            // and 2 a placeholder.
            switch (viewType) {
                case 0:
                    holder = new DateHeaderViewHolder(
                            inflater.inflate(LayoutRes.inboxDateHeader, parent, false));
                    break;
                case 1:
                    holder = new MessageViewHolder(
                            inflater.inflate(LayoutRes.inboxMessageItem, parent, false));
                    break;
                case 2:
                    holder = new EmptyViewHolder(
                            inflater.inflate(LayoutRes.inboxEmptyItem, parent, false));
                    break;
                default:
                    throw new IllegalArgumentException("Unexpected view type: " + viewType);
            }
            return holder;
        }

        @Override
        public boolean isSticky(int position) {
            // Only date headers stick to the top of the list.
            return getItemViewType(position) == 0;
        }

        @Override
        public void onPrepareStickyView(RecyclerView.ViewHolder vh) {
            // Opacity is reset to full both when a sticky copy is prepared and when it is
            // destroyed.
            vh.itemView.setAlpha(1);
        }

        @Override
        public void onDestroyStickyView(RecyclerView.ViewHolder vh) {
            vh.itemView.setAlpha(1);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof DateHeaderViewHolder) {
                DateHeaderViewHolder header = (DateHeaderViewHolder)holder;
                // Header entries are the Long timestamps, formatted in medium date style for the
                // default locale.
                Long date = (Long)items.get(position);

                header.dateHeader.setText(dateFormat.format(date));
            } else if (holder instanceof MessageViewHolder) {
                MessageViewHolder messageHolder = (MessageViewHolder)holder;
                Pair<com.urbanairship.messagecenter.Message, ContentItem> info =
                        (Pair<com.urbanairship.messagecenter.Message, ContentItem>)
                                items.get(position);
                com.urbanairship.messagecenter.Message item = info.first;
                ContentItem fullItem = info.second;
                Date date = item.getSentDate();
                CharSequence categorySpan = buildCategorySpan(item);
                String title = resolveTitle(item, fullItem);
                String thumbnailUrl = resolveThumbnailUrl(item, fullItem);

                if (!TextUtils.isEmpty(categorySpan)) {
                    messageHolder.categoryText.setText(categorySpan);
                    messageHolder.categoryText.setVisibility(View.VISIBLE);
                } else {
                    messageHolder.categoryText.setVisibility(View.GONE);
                }
                messageHolder.titleText.setText(title);

                // Both branches set the same relative date text, and only the recent marker
                // differs; it is shown when DateUtils finds the message to be less than a day old.
                if (DateUtils.isLessThanADay(date)) {
                    messageHolder.recentText.setVisibility(View.VISIBLE);
                    messageHolder.dateText.setText(DateUtils.getRelativeDateTime(date));
                } else {
                    messageHolder.recentText.setVisibility(View.GONE);
                    messageHolder.dateText.setText(DateUtils.getRelativeDateTime(date));
                }

                if (thumbnailUrl == null) {
                    messageHolder.thumbnailFrame.setVisibility(View.GONE);
                } else {
                    messageHolder.thumbnailFrame.setVisibility(View.VISIBLE);
                    loadThumbnail(thumbnailUrl, messageHolder.thumbnail);
                }
                // A fresh listener is set on each bind, so a recycled row always opens the message
                // it currently shows.
                messageHolder.itemView.setOnClickListener(new ItemClickListener(item));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);

            // null maps to the placeholder type, a Long to a header, and anything else (the
            // message pairs) to a message row.
            if (item == null) {
                return 2;
            } else if (item instanceof Long) {
                return 0;
            }
            return 1;
        }

        @Override
        public long getItemId(int position) {
            Object item = items.get(position);

            // Placeholders use their position as their id, and other entries use the identity hash
            // of their object.
            if (item == null) {
                return position;
            }
            return System.identityHashCode(item);
        }

        /**
         * The incoming messages are copied before sorting, so the caller's list keeps its order;
         * the flattened list is then rebuilt.
         */
        public void updateMessages(List<com.urbanairship.messagecenter.Message> newMessages) {
            messages.clear();
            messages.addAll(newMessages);
            Collections.sort(messages, newestFirst);
            rebuildItems();
        }

        public void setCategoryColorMap(Map<String, Integer> categoryColorMap, int defColor) {
            this.categoryColors = categoryColorMap;
            this.defaultCategoryColor = defColor;
        }
    }

    /**
     * Each section's highlight colour takes precedence, with its background colour as the
     * fallback, keyed by section title. buildCategorySpan looks up a message's "category" extra in
     * this map, and a null value falls back to the default colour there.
     */
    private static Map<String,Integer> buildCategoryColorMap(List<Section> sections) {
        Map<String, Integer> colors = new LookupMap<>();

        for (Section section : sections) {
            Integer color = section.highlightColorValue;

            if (color == null) {
                color = section.backgroundColorValue;
            }

            colors.put(section.title, color);
        }

        return colors;
    }

    /**
     * Without a message center, only the empty text is shown. In every case the refresh spinner is
     * turned off.
     */
    private void refreshMessages() {
        List<com.urbanairship.messagecenter.Message> messages = null;

        if (messageCenter != null) {
            messages = messageCenter.getMessages();
            inboxAdapter.updateMessages(messages);

            if (messages.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityInbox);
        setSupportActionBar((Toolbar)findViewById(ViewIds.toolbar));
        configureActionBar();
        setTitle(StringRes.inboxTitle);

        refreshLayout = (SwipeRefreshLayout)findViewById(ViewIds.swipeRefresh);
        recyclerView = (RecyclerView)findViewById(ViewIds.inboxList);
        listContainer = (ViewGroup)findViewById(ViewIds.inboxListContainer);
        emptyView = (TextView)findViewById(ViewIds.emptyText);
        inboxAdapter = new InboxAdapter(this);
        scrollHandler = new InboxScrollHandler(listContainer);


        recyclerView.setAdapter(inboxAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(scrollHandler);
        // The scroll handler also watches adapter data changes through its own observer.
        inboxAdapter.registerAdapterDataObserver(scrollHandler.getDataObserver());

        refreshLayout.setOnRefreshListener(refreshListener);

        // The message center is looked up only if the Urban Airship runtime is running at
        // creation; otherwise it stays null and the inbox shows as empty.
        if (UAirship.isFlying()) {
            messageCenter = com.urbanairship.messagecenter.MessageCenter.shared().getInbox();
        }

        List<Section> sections = AppConfigManager.getInstance().getAppConfig().sections;
        inboxAdapter.setCategoryColorMap(
                buildCategoryColorMap(sections),
                getResources().getColor(ColorRes.defaultCategoryColor));
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (messageCenter != null) {
            messageCenter.removeListener(inboxUpdateListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is registered before the immediate refresh, so changes made while the
        // activity was paused are shown and later updates keep arriving.
        if (messageCenter != null) {
            messageCenter.addListener(inboxUpdateListener);
        }
        refreshMessages();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Recorded on every start, including a return from the background.
        AnalyticsTracker.instance.trackScreenViewMessageInbox();
    }
}
