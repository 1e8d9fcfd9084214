/*
 * Keeps a process-wide cache of feed results and content items in three stores. Feed lists are
 * held by query key in one LRU map of 150 entries and items by link in another. Every cached item
 * also goes into a weakly keyed set that outlives LRU eviction until garbage collection.
 * put(String, List) records the list and indexes each item by its link. lookup tries the link map
 * first and then scans the weak set with StringUtils.matches. The get, lookup and put methods
 * synchronize on the singleton.
 */
package app.util;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import app.config.AppConfigManager;
import app.feed.ContentItem;
import app.text.StringUtils;

public class ItemCache {

    private static final String TAG = "ItemCache";
    private static final ItemCache INSTANCE = new ItemCache();

    static {
        getAutoRefreshThresholdMillis();
    }

    private static long getAutoRefreshThresholdMillis() {
        return AppConfigManager.getInstance().getAppConfig().getNewsAutoRefreshThresholdMilliSec();
    }

    private static long getUptimeMillis() {
        return SystemClock.uptimeMillis();
    }

    public static ItemCache getInstance() {
        return INSTANCE;
    }

    public final LruCache<String, CacheEntry> itemsByQuery = new LruCache<>(150);
    // Weakly referenced items, searched when a link is not found in itemsByLink
    private final Set<ContentItem> weakItems = Collections.newSetFromMap(new WeakHashMap<ContentItem, Boolean>());

    private final LruCache<String, ContentItem> itemsByLink = new LruCache<>(150);

    private ItemCache() {
    }

    public synchronized List<ContentItem> get(String feedUrl) {
        CacheEntry entry = itemsByQuery.get(feedUrl);
        if (entry != null) {
            Log.d(TAG, "Hit cache - " + feedUrl);
            return entry.items;
        }

        return null;
    }

    /**
     * Null or empty links return null without touching either store.
     */
    public synchronized ContentItem lookup(String link) {
        if (TextUtils.isEmpty(link)) {
            return null;
        }
        // First try a quick lookup by link
        ContentItem item = itemsByLink.get(link);
        if (item == null) {
            // Otherwise compare with the links of the weakly held items
            for (ContentItem cachedItem : weakItems) {
                if (StringUtils.matches(cachedItem.getLink(), link)) {
                    return cachedItem;
                }
            }
        }

        return item;
    }
    
    public synchronized void put(String feedUrl, List<ContentItem> items) {
        itemsByQuery.put(feedUrl, new CacheEntry(getUptimeMillis(), items));

        Log.d(TAG, "Save cache - " + feedUrl);

        for (ContentItem item : items) {
            // A null feedUrl indexes the item only under its own link.
            put(null, item);
        }
    }

    public synchronized void put(String feedUrl, ContentItem item) {
        weakItems.add(item);

        if (item.getLink() != null) {
            itemsByLink.put(item.getLink(), item);
        }

        // A distinct feedUrl becomes an extra key for the same item, so lookup(feedUrl) also finds
        // it; a value equal to the link is skipped since it is already stored.
        if (feedUrl != null && !feedUrl.equals(item.getLink())) {
            itemsByLink.put(feedUrl, item);
        }
    }

    private static class CacheEntry {
        private CacheEntry(long timeStamp, List<ContentItem> items) {
            this.items = items;
        }

        public final List<ContentItem> items;
    }
}
