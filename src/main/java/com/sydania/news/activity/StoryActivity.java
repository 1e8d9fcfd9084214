/*
 * Shows a swipeable pager of story detail pages, each a DetailedStoryFragment built from a guid
 * and its link. The activity launches in one of two modes. In section mode it gets ordered guid
 * and link lists plus a starting guid, and it fetches further feed pages in the background as the
 * reader nears the end. In URL mode it gets a fixed array of URLs and a start index, and it never
 * loads more. A page-change listener updates currentIndex and lastIndex, may attempt an
 * interstitial ad on a real page change, and asks loadMoreIfNeeded for more stories.
 * Recommendation links open in a custom tab bound for the activity's visible lifetime.
 */
package com.sydania.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.config.AppConfigManager;
import app.feed.ContentItem;
import app.fetch.FeedFetcher;
import app.listener.RecommendationClickListener;
import app.res.AttrIds;
import app.res.LayoutRes;
import app.res.ViewIds;
import app.ui.DetailedStoryFragment;
import app.util.ColorUtils;
import web.CustomTabsHelper;

import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.Section;
import com.sydania.news.widget.CirclePageIndicator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StoryActivity extends BaseActivity implements RecommendationClickListener {

    private ViewPager viewPager;
    private StoryPagerAdapter adapter;

    /**
     * lastIndex and currentIndex differ only inside onPageSelected, which is how a real page
     * change is told apart from a programmatic jump that sets both first.
     */
    private int lastIndex;
    private int currentIndex;
    /**
     * Set in onPreExecute, which runs synchronously on execute, and cleared in onPostExecute;
     * loadMoreIfNeeded returns while it is set, so fetches do not overlap.
     */
    private boolean loading = false;
    /**
     * Stays null in URL mode, which keeps loadMoreIfNeeded from ever fetching and leaves the
     * banner shown.
     */
    private Section section;
    private LoadStoriesTask loadTask;
    /**
     * Guid of the story the activity was opened on, kept until the adapter holds it and the pager
     * has jumped there; cleared after the jump.
     */
    private String pendingGuid;

    private CustomTabsHelper customTabs;
    private RelativeLayout overlayLayout;

    /**
     * Set through setCurrentFragment; onBackPressed forwards back presses to it while the activity
     * is fullscreen.
     */
    private DetailedStoryFragment videoFragment;
    /**
     * Page path from the last two-argument setBannerAdTarget call, passed to interstitial
     * attempts; null until that call.
     */
    private String adUnitId = null;

    @Override
    public void hideToolbar() {
        super.hideToolbar();
        // toolbarContainer is the same view held in overlayLayout, so this hides the whole overlay
        // and not only the toolbar.
        findViewById(ViewIds.toolbarContainer).setVisibility(View.GONE);
    }

    @Override
    public void showToolbar() {
        super.showToolbar();
        findViewById(ViewIds.toolbarContainer).setVisibility(View.VISIBLE);
    }

    /**
     * Hiding removes the overlay and sets the fullscreen flag; showing sets
     * SYSTEM_UI_FLAG_VISIBLE, which is zero and so clears every other system UI flag as well.
     */
    public void hideStatusBar(boolean hidden) {
        overlayLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);

        View decorView = getWindow().getDecorView();
        if(hidden) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    public void setCurrentFragment(DetailedStoryFragment videoFragment) {
        this.videoFragment = videoFragment;
    }

    /**
     * Keys and values are copied from views of the same map, so they iterate in matching order and
     * onCreate can pair them again by index.
     */
    public static Intent newInstance(Context context, Section section, Map<String, String> guidToLinkMap, String guid) {
        return new Intent(context, StoryActivity.class)
                .putExtra("arg_section", section)
                .putExtra("arg_story_guid_list", new ArrayList<>(guidToLinkMap.keySet()))
                .putExtra("arg_story_link_list", new ArrayList<>(guidToLinkMap.values()))
                .putExtra("arg_story_guid", guid);
    }

    public static Intent newInstance(Context context, String link) {
        return newInstance(context, new String[] { link }, 0);
    }

    /**
     * Each URL serves as both guid and link, and no section is passed, so the pager stays at this
     * fixed list.
     */
    public static Intent newInstance(Context context, String[] links, int index) {
        return new Intent(context, StoryActivity.class)
                .putExtra("arg_story_urls", links)
                .putExtra("arg_init_index", index);
    }

    /**
     * Keeps guids in position order and a guid-to-link map; getCount reads the map, so both must
     * hold the same keys. addStories appends only unseen guids but overwrites links for known
     * ones. For example, holding {a, b} and adding {b, c} gives positions [a, b, c], and b keeps
     * position 1 with its new link.
     */
    private static class StoryPagerAdapter extends FragmentStatePagerAdapter {

        private final Section section;
        private final List<String> guids = new ArrayList<>();
        private final Map<String, String> links = new LinkedHashMap<>();

        // Used for story analytics to track how users navigate between stories
        private boolean swiped = false;

        StoryPagerAdapter(Section section, FragmentManager fm) {
            super(fm);
            this.section = section;
        }

        void addStories(Map<String, String> storyMap) {
            for (String guid : storyMap.keySet()) {
                if (!links.containsKey(guid)) {
                    guids.add(guid);
                }
            }
            links.putAll(storyMap);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return links.size();
        }

        @Override
        public Fragment getItem(int index) {
            // The guid at this position is passed to the fragment along with its link.
            String guid = guids.get(index);
            String link = links.get(guid);
            DetailedStoryFragment fragment = DetailedStoryFragment.newInstance(link, section, guid);

            // The first fragment this adapter creates is tagged "tap" and every later one "swipe",
            // whichever way the page was actually reached.
            fragment.setEntryMethod(swiped ? "swipe" : "tap");

            if (!swiped) {
                swiped = true;
            }

            return fragment;
        }

        @Override
        public int getItemPosition(Object item) {
            // For a guid this gives its position, or -1 when it is not loaded yet; the activity
            // treats -1 as "not present".
            return guids.indexOf(item);
        }

        public String getStoryGuid(int index) {
            return this.guids.get(index);
        }

        public void setStories(String[] urlStrings) {
            // Both collections are emptied before refilling, so the new array fully replaces
            // earlier stories.
            this.links.clear();
            this.guids.clear();

            for (String url : urlStrings) {
                guids.add(url);
                links.put(url, url);
            }

            notifyDataSetChanged();
        }

        public void setStories(Map<String, String> linkMap) {
            // Clears both collections and reuses addStories, so positions follow the map's
            // iteration order.
            guids.clear();
            links.clear();
            addStories(linkMap);
        }
    }

    /**
     * Fetches one feed page for the section off the main thread, then appends the page's stories
     * to the adapter in feed order.
     */
    private class LoadStoriesTask extends AsyncTask<Void, Void, List<ContentItem>> {

        protected final Section section;
        protected final int pageCount;

        public LoadStoriesTask(Section section, int pageCount) {
            this.section = section;
            this.pageCount = pageCount;
        }

        @Override
        protected void onPreExecute() {
            loading = true;
        }

        @Override
        protected List<ContentItem> doInBackground(Void... params) {
            return FeedFetcher.fetchFeed(section.uuid, section.getFeed().feedUrl,
                    section.perLoadCount, pageCount, true); // kept with the section's stories the list opens
        }

        @Override
        protected void onPostExecute(List<ContentItem> items) {
            // Cleared even when the fetch returns null, so a later page change can try again.
            loading = false;

            if (items != null) {
                int count = items.size();

                Map<String, String> linkMap = new LinkedHashMap<>(count);

                for (int i = 0; i < count; i++) {
                    ContentItem item = items.get(i);
                    // Each story is keyed by its guid text; a guid already in the adapter keeps
                    // its position and only gets its link replaced.
                    linkMap.put(item.getGuid().getText(), item.getLink());
                }

                adapter.addStories(linkMap);

                // The starting guid may have been missing from the launch list and first appear in
                // a fetched page.
                if (pendingGuid != null) {
                    int newPosition = adapter.getItemPosition(pendingGuid);

                    if (newPosition >= 0) {
                        // Setting lastIndex first makes the onPageSelected fired by setCurrentItem
                        // see no change, so this jump attempts no interstitial.
                        lastIndex = newPosition;
                        currentIndex = newPosition;
                        viewPager.setCurrentItem(newPosition, false);
                        // Cleared so later fetches never pull the reader back to the starting
                        // story.
                        pendingGuid = null;
                    }
                }
            }
        }
    }

    /**
     * Fetches when the index is within five of the end, requesting page count + 1. For example,
     * with 20 stories a selection at index 15 gives 20 - 15 = 5, so page 21 is requested. When
     * onCreate passes -1 for an unfound guid, a fetch happens only if four or fewer stories are
     * loaded.
     */
    private void loadMoreIfNeeded(int index){
        if (section == null || loading) {
            return;
        }

        int count = adapter.getCount();

        if (count - index <= 5) {
            loadTask = new LoadStoriesTask(section, count + 1);
            loadTask.execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        boolean consumed = false;

        // While fullscreen, back goes to the video fragment's web view and the activity stays
        // open.
        if (fullscreen && videoFragment != null) {
            videoFragment.onVideoEnabledWebViewBackPressed();
            consumed = true;
        }

        if (!consumed) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        boolean hasSection = intent.hasExtra("arg_section");

        if (hasSection) {
            section = intent.getParcelableExtra("arg_section");

            if (section != null) {
                // The argument means "hide ads", so it is the negation of showAds; it is applied
                // before setContentView.
                applyAdsPreference(!section.showAds());
            }

        }

        setContentView(LayoutRes.story);

        Toolbar toolbar = (Toolbar) findViewById(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        setActionBarTitle(null);
        configureActionBar();

        CirclePageIndicator pageIndicator = (CirclePageIndicator) findViewById(ViewIds.pageIndicator);
        // The indicator shows at most 10 circles, with white fill and stroke.
        pageIndicator.setMaxNumberOfCircles(10);
        pageIndicator.setFillColor(Color.WHITE);
        pageIndicator.setStrokeColor(Color.WHITE);

        overlayLayout = (RelativeLayout) findViewById(ViewIds.toolbarContainer);
        customTabs = new CustomTabsHelper();
        viewPager = (ViewPager) findViewById(ViewIds.viewPager);

        if (hasSection) {
            List<String> keyList = intent.getStringArrayListExtra("arg_story_guid_list");
            List<String> linkList = intent.getStringArrayListExtra("arg_story_link_list");

            // The guid list sets the count, and the link list is read by the same index, so it
            // must be at least as long.
            int count = keyList.size();
            Map<String, String> linkMap = new LinkedHashMap<>(count);

            for (int i = 0; i < count; i++) {
                linkMap.put(keyList.get(i), linkList.get(i));
            }

            adapter = new StoryPagerAdapter(section, getSupportFragmentManager());
            // Stories are loaded before the adapter is attached, so the pager's first layout
            // already sees them.
            adapter.setStories(linkMap);
            viewPager.setAdapter(adapter);

            pendingGuid = intent.getStringExtra("arg_story_guid");
            int position = adapter.getItemPosition(pendingGuid);

            if (position >= 0) {
                lastIndex = position;
                currentIndex = position;
                viewPager.setCurrentItem(position, false);
                pageIndicator.setViewPager(viewPager, position);
                // The indicator is visible only when there is more than one page, and is bound
                // here only when the starting guid was found.
                pageIndicator.setVisibility(viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 1 ? View.VISIBLE : View.INVISIBLE);
                pendingGuid = null;
            }

            // position can be -1 here, in which case the pending guid is left for LoadStoriesTask
            // to resolve.
            loadMoreIfNeeded(position);
        }
        else {
            String[] links = intent.getStringArrayExtra("arg_story_urls");
            int initPos = intent.getIntExtra("arg_init_index", 0);

            // Both indexes start equal, so the first real page change is detected against the
            // start index.
            lastIndex = initPos;
            currentIndex = initPos;

            adapter = new StoryPagerAdapter(section, getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            adapter.setStories(links);
            viewPager.setCurrentItem(initPos, false);

            pageIndicator.setViewPager(viewPager, initPos);
            pageIndicator.setVisibility(viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 1 ? View.VISIBLE : View.INVISIBLE);
        }

        // With no section, as in URL mode, the banner defaults to shown.
        setBannerVisible(section != null ? section.showAds() : true);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                Advertising ads = AppConfigManager.getInstance().getAppConfig().advertising;
                // An interstitial is attempted only when the selected page differs from the
                // previous one and interstitials are enabled in the app config.
                if (interstitialAds != null && ads.isInterstitialAdsEnabled() && currentIndex!= lastIndex){
                    interstitialAds.attemptInterstitialAd(StoryActivity.this,0,adUnitId);
                }
                lastIndex = position;
                // Every selection may trigger a fetch, which keeps loading ahead while the reader
                // swipes forward.
                loadMoreIfNeeded(position);
            }

            //Unused here
            @Override
            public void onPageScrollStateChanged(int state) {}
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A cancelled AsyncTask skips onPostExecute, so the task no longer updates the adapter or
        // pager of a destroyed activity.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onRecommendationClicked(String link) {
        // The session comes from the helper bound in onStart. The tab uses the primary colour and
        // shows the page title, with themed enter animations and the platform slide animations on
        // exit.
        CustomTabsIntent customTab = new CustomTabsIntent.Builder(customTabs.getSession())
                .setToolbarColor(ColorUtils.getPrimaryColor())
                .setShowTitle(true)
                .setStartAnimations(this,
                        AttrIds.enterAnimation,
                        AttrIds.exitAnimation)
                .setExitAnimations(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .build();

        Uri uri = Uri.parse(link);

        CustomTabsHelper.openCustomTab(this, customTab, uri, new CustomTabsHelper.CustomTabOpener() {
            @Override
            public void openUri(Activity activity, Uri uri) {
                // WebActivity hides ads only when a section exists and disables them; in URL mode
                // ads stay on.
                boolean hideAds = section != null ? !section.showAds() : false;

                // This opener is what CustomTabsHelper uses to start WebActivity with the link
                // instead of a custom tab.
                startActivity(WebActivity.newInstance(activity, "", uri.toString(), hideAds));
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unbind in onStop, so the custom tabs session is held only while the
        // activity is started.
        customTabs.bindCustomTabsService(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        customTabs.unbindCustomTabsService(this);
    }

    @Override
    protected InterstitialType getInterstitialType() {
        return InterstitialType.INTERSTITIAL_HAS_TAP_TRIGGER;
    }

    @Override
    public void setBannerAdTarget(Advertising.AdTarget adTarget) {
        // Unlike the two-argument form, this keeps adUnitId and the interstitial unchanged.
        super.setBannerAdTarget(adTarget);
        super.reloadBannerAd();
    }

    @Override
    public void setBannerAdTarget(Advertising.AdTarget adTarget, String pagePath) {
        super.setBannerAdTarget(adTarget, pagePath);
        super.reloadBannerAd();
        // The interstitial is reset and the page path stored, so later page changes request ads
        // for this path.
        resetInterstitialAd();
        adUnitId = pagePath;
    }

}
