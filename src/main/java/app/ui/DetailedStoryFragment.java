/*
 * Shows one news story inside a paged story screen. The story comes from ItemCache or from a
 * background fetch, and ArticleAdapter lays it out in a RecyclerView: a media row, a header, an
 * HTML body WebView, and later a widget-image row and a recommendation row. Loading waits until
 * the fragment is visible, either through onStart or setUserVisibleHint, and becoming hidden
 * clears the rows and pauses video and WebViews. A banner-ad scroll listener hides the activity's
 * banner while an inline ad reported by the page's JavaScript bridge is on screen or video is
 * fullscreen. The video stop position is carried through the saved-state bundle and activity
 * results into resumed playback.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdNetworkProvider;
import app.analytics.AnalyticsTracker;
import app.collections.ListUtils;
import app.config.AppConfigManager;
import app.feed.Article;
import app.feed.ContentItem;
import app.feed.VideoItem;
import app.fetch.FeedFetcher;
import app.io.IoUtils;
import app.listener.RecommendationClickListener;
import app.platform.Platform;
import app.res.AttrIds;
import app.res.LayoutRes;
import app.res.MiscIds;
import app.res.StringRes;
import app.res.ViewIds;
import app.template.HtmlTemplate;
import app.text.StringUtils;
import app.util.AdornUtils;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.ItemCache;
import app.util.NetworkUtils;
import app.util.NewsItemUtils;
import app.util.ViewUtils;
import com.sydania.news.activity.BaseActivity;
import com.sydania.news.activity.ImageSlideShowActivity;
import com.sydania.news.activity.StoryActivity;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.BrandCustomization;
import com.sydania.news.model.config.Recommendation;
import com.sydania.news.model.config.Section;
import com.sydania.news.widget.CirclePageIndicator;
import com.sydania.news.widget.FranklyVideoView;
import com.sydania.news.widget.FullScreenListener;
import com.sydania.news.widget.RevContentRecommendationView;
import com.sydania.news.widget.SlideshowView;
import com.sydania.news.widget.TaboolaRecommendationsView;
import com.sydania.news.widget.VideoEnabledWebChromeClient;
import com.sydania.news.widget.VideoEnabledWebView;
import com.sydania.news.widget.VideoTimestamp;
import com.sydania.news.widget.VideoWrapper;
import com.sydania.news.widget.WidgetSlideshowView;
import navigation.Navigator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Future;

/**
 * Must be hosted by a BaseActivity. registerWithActivity casts the host to StoryActivity and the
 * adapter constructor casts it to BaseActivity, so another host type throws ClassCastException on
 * those paths.
 */
public final class DetailedStoryFragment extends Fragment {

    /**
     * Found in onViewCreated and inflated into the video player only when a video slide is first
     * tapped. onActivityResult also checks it for null so that a result is stored only after the
     * view exists.
     */
    private ViewStub videoPlayerStub;
    /**
     * Last known playback position. It is restored from saved state in onActivityCreated or from a
     * request-code-200 activity result, and it is the start time each time the slideshow video
     * opens or playback resumes.
     */
    public long videoStopPosition = 0L;

    /**
     * Set only when the cached or fetched item is an Article. It stays null for stories shown as a
     * plain web page, so sharing then has no subject and trackScreenView records nothing.
     */
    private Article article;
    private String storyLink;
    private String storyGuid;
    /**
     * Analytics label supplied by the host through setEntryMethod and passed unchanged to every
     * trackStoryOpen call.
     */
    private String entryMethod = null;
    private Section section;
    private ArticleAdapter adapter;
    /**
     * Lets the first visible onStart load the story only once; later loads come from
     * setUserVisibleHint(true).
     */
    private boolean loaded;
    private View loadingView;
    /**
     * Null when ads are off or the banner is not set to auto-hide, so every use is guarded by a
     * null check.
     */
    private BannerAdScrollListener bannerAdListener;
    private RecyclerView recyclerView;
    private ShareActionProvider shareProvider;

    private void clearContent() {
        adapter.clear();
    }

    /**
     * Falls back to the literal "unknown" used by the analytics calls when no section came in the
     * arguments.
     */
    private String getSectionName() {
        if (section != null) {
            return section.title;
        }
        return "unknown";
    }

    /** Shows the cached story item or starts a fetch operation for the story. */
    private void loadStory() {
        // The cache is keyed by the story link, and a hit skips the network and the loading
        // indicator entirely.
        ContentItem item = ItemCache.getInstance().lookup(storyLink);
        // Only an Article gets the native layout; any other cached item type is shown by loading
        // the link itself in a web row.
        if (item instanceof Article) {
            article = (Article) item;
            adapter.showArticle((Article) item);
            AnalyticsTracker.instance.trackStoryOpen(item.getTitle(), getSectionName(),
                    item.getStoryId(), entryMethod, item.getAffiliateNumber());
            loadingView.setVisibility(View.GONE);
        } else if (item != null) {
            adapter.loadArticleWebPage(storyLink);
            AnalyticsTracker.instance.trackStoryOpen(storyLink, getSectionName(),
                    "unknown", entryMethod, "unknown");
            loadingView.setVisibility(View.GONE);
        }
        else {
            // On a cache miss the fetch runs on the thread pool instead of the default serial
            // executor, so it does not wait behind other AsyncTasks; ItemFetchTask shows and hides
            // loadingView itself.
            new ItemFetchTask(storyLink).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private void registerWithActivity() {
        // getActivity returns null once the fragment is detached, so registration is skipped then.
        StoryActivity activity = (StoryActivity) getActivity();
        if (activity != null) {
            activity.setCurrentFragment(this);
        }
    }

    private void shareStory() {
        // Builds a plain-text send intent with the title as subject and the link as text. Both
        // extras are optional, so a story that has not loaded yet still produces a valid intent.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        if (article != null) {
            String title = article.getTitle();
            if (title != null) {
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            }
        }
        if (storyLink != null) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, storyLink);
        }
        // The provider exists only after onCreateOptionsMenu, which calls this method right away
        // so the share button already holds an intent before the first tap.
        if (shareProvider != null) {
            shareProvider.setShareIntent(shareIntent);
        }
        // Counted on every call, including the priming call made while the menu is built.
        AnalyticsTracker.instance.trackShareOpen();
    }
    /**
     * Track screen view
     */
    private void trackScreenView() {
        // Records nothing until the article is known; ItemFetchTask records its own screen view
        // after a fetch.
        if (article != null) {
            String id = article.getStoryId();
            String name = article.getTitle();
            AnalyticsTracker.instance.trackScreenViewArticle(id, name);
        }
    }
    /** Creates a new story instance with the specified story URL. */
    public static DetailedStoryFragment newInstance(String storyLink, Section section, String storyGuid) {
        // Values go into arguments so they survive fragment recreation. onCreate reads back the
        // same three keys, so the key strings must stay identical in both places.
        DetailedStoryFragment answer = new DetailedStoryFragment();
        Bundle args = new Bundle();
        args.putString("story_link", storyLink);
        args.putParcelable("section", section);
        args.putString("story_guid", storyGuid);
        answer.setArguments(args);
        return answer;
    }

    public long getVideoStopPosition() {
        return videoStopPosition;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a recreated fragment receives a bundle; the key must match the one written in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            videoStopPosition = savedInstanceState.getLong("stopPosition", 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the code both slideshow holders pass when they open
        // ImageSlideShowActivity. The page index the viewer returns moves the in-story media
        // indicator to the same image.
        if (requestCode == 1 &&
                resultCode == Activity.RESULT_OK && data != null) {
            int slidePosition = data.getExtras().getInt("current_page_index", 0);
            adapter.setSlideShowIndicatorIndex(slidePosition);
        }

        // Request code 200 carries a VideoTimestamp whose position becomes the start point for the
        // next resume.
        if (requestCode == 200 && videoPlayerStub != null && data != null) {
            VideoTimestamp timestamp = data.getParcelableExtra("arg_stop_position");
            if (timestamp != null) {
                videoStopPosition = timestamp.position;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation feeds the fullscreen test in updateBannerAdVisibility, so the banner state
        // is recomputed after a configuration change.
        if (bannerAdListener != null) {
            bannerAdListener.updateBannerAdVisibility();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the share item never appears.
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null) {
            storyLink = args.getString("story_link");
            section = args.getParcelable("section");
            storyGuid = args.getString("story_guid");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MiscIds.story_menu, menu);
        MenuItem item = menu.findItem(ViewIds.action_share);
        // Gives the share action view an accessibility description, since it has no text label.
        item.getActionView().setContentDescription(getString(StringRes.share_description));
        shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        shareStory();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.article_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys every WebView the adapter created, releasing their native resources when the
        // fragment goes away.
        adapter.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true consumes the share click; other items fall through to the default
        // handling.
        if (item.getItemId() == ViewIds.action_share) {
            shareStory();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Video and WebView media stop while the screen is in the background and restart in
        // onResume.
        pauseVideoPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeVideoPlayer();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saves the position so onActivityCreated can restore it after recreation.
        bundle.putLong("stopPosition", videoStopPosition);
    }

    @Override
    public void onStart() {
        super.onStart();
        // In a pager, only the page the user sees loads at start; hidden neighbouring pages wait
        // for setUserVisibleHint(true). The loaded flag keeps a later restart from fetching again.
        if (!loaded && getUserVisibleHint()) {
            loaded = true;
            loadStory();
            registerWithActivity();
        }
        // Runs on every start of the visible page, so returning from the background counts as
        // another screen view.
        if (getUserVisibleHint()) {
            trackScreenView();
        }
    }

    /** Informs the story that a back event was pushed. */
    public boolean onVideoEnabledWebViewBackPressed() {
        // True only when a WebView chrome client consumed the press. A null adapter, meaning the
        // view is not yet created, returns false so the host handles back normally.
        return adapter != null && adapter.onVideoEnabledWebViewBackPressed();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(ViewIds.list);
        loadingView = view.findViewById(ViewIds.loadingIndicator);
        // Auto-hiding needs ads enabled, the banner enabled and its autoHideBanner flag set. In
        // every other case no scroll listener is attached and the field stays null.
        Advertising advertising = AppConfigManager.getInstance().getAppConfig().advertising;
        if (!AppUtils.isAdEnabled(advertising)) {
            bannerAdListener = null;
        }
        else {
            Advertising.BannerAd bannerAd = advertising.bannerAd;
            if (advertising.isBannerAdEnabled() && bannerAd.autoHideBanner) {
                bannerAdListener = new BannerAdScrollListener();
                recyclerView.addOnScrollListener(bannerAdListener);
            } else {
                bannerAdListener = null;
            }
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives the same listener so that inline-ad offsets reported by JavaScript
        // can trigger a banner update outside of scrolling.
        adapter = new ArticleAdapter(this, section, storyGuid, bannerAdListener);
        recyclerView.setAdapter(adapter);
        // Added whatever the ad settings are; it reports recommendation views while scrolling.
        recyclerView.addOnScrollListener(new RecommendationScrollListener());

        videoPlayerStub = view.findViewById(ViewIds.videoPlayerStub);
        // The adapter needs the stub to inflate the player on the first video tap, and it needs
        // the visibility hint because the hint gates appending recommendations after the page
        // loads.
        adapter.setVideoPlayerStub(videoPlayerStub);
        adapter.setIsUserVisibleHint(getUserVisibleHint());
    }

    /**
     * The listener runs on every scroll tick, because whether an inline ad is on screen depends on
     * the current scroll offset.
     */
    private class BannerAdScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateBannerAdVisibility();
        }

        public void updateBannerAdVisibility() {
            // Leaves the banner untouched when the section turns ads off, the host is not a
            // BaseActivity, or this page is not the visible one. This keeps hidden pager pages
            // from toggling the shared banner.
            if (section != null && !section.showAds()) {
                return;
            }

            if (!(getActivity() instanceof BaseActivity)) {
                return;
            }

            if (!getUserVisibleHint()) {
                return;
            }

            FranklyVideoView videoView = adapter.getVideoView();
            int orientation = getResources().getConfiguration().orientation;
            // Video counts as fullscreen when a player exists and either the device is not in
            // portrait or the player reports fullscreen status 2.
            boolean fullscreen = videoView != null &&
                    (orientation != Configuration.ORIENTATION_PORTRAIT ||
                     videoView.getFullscreenStatus() == 2);

            BaseActivity activity = (BaseActivity) getActivity();
            View bannerAdView = activity.getBannerAdView();
            boolean shownInlineAds = adapter.shownInlineAds();
            // Example: an inline ad scrolled into view gives GONE, scrolling it away again gives
            // VISIBLE, and fullscreen video also gives GONE.
            int newVisibility = fullscreen || shownInlineAds ? View.GONE : View.VISIBLE;
            // The animation starts only when visibility actually changes, so continuous scrolling
            // does not restart it on each event. The hide animation is used whenever an inline ad
            // is visible.
            if (bannerAdView != null && bannerAdView.getVisibility() != newVisibility) {
                int animationRes = shownInlineAds ? AttrIds.banner_hide : AttrIds.banner_show;
                Animation animation = AnimationUtils.loadAnimation(recyclerView.getContext(), animationRes);
                bannerAdView.startAnimation(animation);
                bannerAdView.setVisibility(newVisibility);
            }
        }
    }

    /**
     * Releases and hides the inline player and cancels its ad calls, then pauses every WebView the
     * adapter ever created, including rows now off screen. Before onViewCreated the adapter is
     * null and nothing happens.
     */
    public void pauseVideoPlayer() {
        if (adapter != null) {
            FranklyVideoView videoView = adapter.getVideoView();
            if (videoView != null) {
                videoView.release();
                videoView.setVisibility(View.GONE);
                videoView.abortAdCalls();
            }

            List<ArticleAdapter.WebViewHolder> webViewHolderList = adapter.getWebViews();
            if (webViewHolderList != null) {
                for (int i = 0; i < webViewHolderList.size(); i++) {
                    WebView webView = webViewHolderList.get(i).webView;
                    if (webView != null) {
                        webView.onPause();
                    }
                }
            }
        }
    }

    /**
     * A video is restarted only if the user opened one from the slideshow, because the slideshow
     * holder sets its clip only on a tap on a video slide. Playback resumes from
     * videoStopPosition.
     */
    public void resumeVideoPlayer() {
        if (adapter != null) {
            FranklyVideoView videoView = adapter.getVideoView();
            String adTarget = adapter.resolveAdTarget();
            VideoItem videoClip = adapter.getVideoClip();
            if (videoView != null && videoClip != null) {
                VideoWrapper wrapper = new VideoWrapper(videoClip);
                wrapper.setStartTime(videoStopPosition);
                wrapper.setResume(true);
                // Portrait passes ORIENTATION_UNDEFINED and any other orientation passes
                // landscape, the same mapping openFullscreen uses.
                boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                videoView.resume(wrapper, isPortrait ? Configuration.ORIENTATION_UNDEFINED :
                                Configuration.ORIENTATION_LANDSCAPE, false, false,
                        true, adTarget);
            }

            // WebViews are resumed whether or not a video was restored.
            List<ArticleAdapter.WebViewHolder> webViewHolderList = adapter.getWebViews();
            if (webViewHolderList != null) {
                for (int i = 0; i < webViewHolderList.size(); i++) {
                    WebView webView = webViewHolderList.get(i).webView;
                    if (webView != null) {
                        webView.onResume();
                    }
                }
            }
        }
    }

    /** Sets the entry method used to launch the story. For analytics. */
    public void setEntryMethod(String method) {
        entryMethod = method;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // super has already stored the new hint, so updateBannerAdVisibility sees the fragment's
        // current visibility even though the adapter's copy has not been updated yet.
        if (bannerAdListener != null) {
            bannerAdListener.updateBannerAdVisibility();
        }
        if (adapter != null) {
            adapter.setIsUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser) {
                loadStory();
            } else {
                // Only the rows are dropped; the WebView holders stay in the adapter's list for
                // pause and destroy.
                clearContent();
            }
        }
        if (!isVisibleToUser) {
            pauseVideoPlayer();
        } else {
            resumeVideoPlayer();
        }

        // getUserVisibleHint returns the value super just stored. The old-schema story event is
        // sent only from here, not from onStart.
        if (getUserVisibleHint() && article != null) {
            trackScreenView();
            AnalyticsTracker.instance.trackOldSchemaViewStory(article.getTitle());
        }
        // Registers on every visibility change, hidden or shown.
        registerWithActivity();
    }

    /**
     * Reports a view event when the recommendation row becomes the last visible row. A start
     * position of 0 means no recommendation row has been appended, because RecommendationLoader
     * sets it to a row count of at least one.
     */
    private static class RecommendationScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            ArticleAdapter adapter = (ArticleAdapter) recyclerView.getAdapter();
            int position = adapter.getRecommendationStartPosition();
            // Because this is checked on each scroll event, trackViewEvent can run repeatedly
            // while the row stays last visible. Only TaboolaRecommendationsView rows report.
            if (position > 0 && position == layoutManager.findLastVisibleItemPosition()) {
                View row = layoutManager.findViewByPosition(position);
                if (row instanceof TaboolaRecommendationsView) {
                    ((TaboolaRecommendationsView) row).trackViewEvent();
                }
            }
        }
    }

    /**
     * Rows are (view type, payload) pairs. The payload's class depends on the type: a slideshow
     * item list for the three media types, the Article for header and body, an image list for
     * widget images, and the link string for web-stream and recommendation rows. showArticle and
     * loadArticleWebPage rebuild the rows; the widget fetch and RecommendationLoader add rows
     * later.
     */
    private static class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The most recently bound media holder. The fragment reads its video clip when resuming
         * and moves its page indicator in onActivityResult.
         */
        public SlideshowHolder slideshowHolder;
        private final BaseActivity activity;
        /**
         * Page template with CSS, font size and ad scripts already filled in. It is built once per
         * adapter, and each bind substitutes {{body}} and {{dateline}} into it.
         */
        private String articleHtml = null;
        private final List<Pair<Integer,Object>> items = new ArrayList<>();
        /**
         * Ad network key with its {AD_TARGET} placeholder resolved; set only when inline ads
         * apply.
         */
        private String adTarget;
        private BannerAdScrollListener bannerAdListener;
        private final Section section;
        private final LayoutInflater inflater;
        /**
         * Recommendation loader for the current story. Each web holder receives it and runs it
         * when its page reports full progress.
         */
        private Runnable pendingLoader;
        private ViewStub videoPlayerStub;
        private FranklyVideoView videoView;
        /**
         * Index of the appended recommendation row; it stays 0 until RecommendationLoader adds
         * one.
         */
        private int recommendationStartPosition;
        /**
         * Every WebViewHolder created, in creation order. They are added in onCreateViewHolder and
         * never removed, and pause, resume, destroy, back presses and inline-ad checks all iterate
         * this list.
         */
        private final List<WebViewHolder> webViewHolders = new ArrayList<>();
        private final DetailedStoryFragment fragment;
        private final static int TYPE_ITEM_SINGLE_VIDEO = 1;
        private final static int TYPE_ITEM_SINGLE_IMAGE = 2;
        private final static int TYPE_ITEM_MULTIPLE_MEDIA = 3;
        private final static int TYPE_ARTICLE_HEADER = 4;
        private final static int TYPE_WIDGET_IMAGES = 5;
        private final static int TYPE_WEBPAGE = 6;
        private final static int TYPE_WEBPAGE_STREAM = 7;
        private final static int TYPE_TABOOLA_RECOMMENDATION = 8;
        private final static int TYPE_REVCONTENT_RECOMMENDATION = 9;

        private String adTargetBuffer = null;
        /**
         * Mirrors the fragment's visibility hint; page completion runs the recommendation loader
         * only while this is true.
         */
        private boolean userVisibleHint;
        private Article article;
        /**
         * These colours are static, so the most recently constructed adapter sets the colours
         * every header holder reads in its constructor.
         */
        private static int headerBackgroundColor;
        private static int headerTextColor;

        public ArticleAdapter(DetailedStoryFragment fragment, Section section, String storyId,
                              BannerAdScrollListener bannerAdListener) {
            super();
            this.fragment = fragment;
            // The adapter must be created after the fragment is attached, since the activity is
            // cast here and the inflater is built from it.
            activity = (BaseActivity) fragment.getActivity();
            this.section = section;
            this.bannerAdListener = bannerAdListener;
            inflater = LayoutInflater.from(activity);

            BrandCustomization bc = AppConfigManager.getInstance().getAppConfig().brandCustomization;
            // Colours are copied only when the config has brand customization; otherwise the
            // previously stored values remain.
            if (bc != null) {
                headerBackgroundColor = bc.primaryBackgroundColorInt;
                headerTextColor = bc.primaryForegroundColorInt;
            }
        }

        private String resolveAdTarget() {
            // When no buffered value is set, the target is resolved in order: a value derived from
            // the article's ad classification, then the section's own target, then the app-wide
            // default, and finally "" when ads are off or no default exists. Example: an article
            // without a classification, in a section with a target, returns the section target.
            if (adTargetBuffer != null) {
                return adTargetBuffer;
            }

            String target = null;
            if (article != null) {
                String classification = article.getAdClassification();
                if (!TextUtils.isEmpty(classification)) {
                    target = AdornUtils.getAdornAdTarget(classification);
                }
            }
            if (TextUtils.isEmpty(target)) {
                Advertising.AdTarget sectionTarget = section != null ? section.getAdTarget() : null;
                target = sectionTarget != null ? sectionTarget.target : null;
                if (!TextUtils.isEmpty(target)) {
                    // Use section target
                }
                else {
                    // Use default target
                    Advertising advertising = AppConfigManager.getInstance().getAppConfig().advertising;
                    target = AppUtils.isAdEnabled(advertising) && advertising.getAdTarget() != null ?
                            advertising.getAdTarget().target : "";
                }
            }
            return target;
        }

        private void loadArticleHtml() {
            // The template is assembled only on the first call, from the bundled assets; later
            // calls find articleHtml set and return at once.
            if (articleHtml == null) {
                AssetManager am = activity.getAssets();
                String css = readAsset(am, "article_web/article.css");
                String androidCss = readAsset(am, "article_web/android_article.css");
                Resources resources = activity.getResources();
                // The base size of 20 is scaled by the system font scale, so a font scale of 1.5
                // writes 30.0 into the CSS.
                float scale = resources.getConfiguration().fontScale;
                float baseFontSize = 20f;
                float scaledFontSize = baseFontSize * scale;
                androidCss = androidCss.replace("{{FONT_SIZE}}", String.valueOf(scaledFontSize));
                HtmlTemplate template = new HtmlTemplate(readAsset(am, "article_web/FRNArticle.html"))
                        .put("{{css}}", css)
                        .put("{{customCss}}", androidCss);

                Advertising advertising = AppConfigManager.getInstance().getAppConfig().advertising;
                // Ad values are put into the template only when ads and inline ads are enabled and
                // the section does not turn ads off.
                if (AppUtils.isAdEnabled(advertising) && advertising.isInlineAdEnabled()
                        && (section == null || section.showAds())) {
                    Advertising.AdNetwork adNetwork = AdNetworkProvider.getAdNetwork();
                    if (adNetwork != null) {
                        // The key holds an {AD_TARGET} placeholder. Example: "ads/{AD_TARGET}"
                        // with target "news" becomes "ads/news", and with an empty target the
                        // "/{AD_TARGET}" segment is removed, giving "ads".
                        adTarget = adNetwork.adNetworkKey;
                        int adLocation = advertising.inlineAd.inlineLocation;
                        String adTarget = resolveAdTarget();
                        if (!TextUtils.isEmpty(adTarget)) {
                            this.adTarget = this.adTarget.replace("{AD_TARGET}", adTarget);
                        } else {
                            this.adTarget = this.adTarget.replace("/{AD_TARGET}", "");
                        }

                        // The scripts, ad location and ad path are added only when the final path
                        // passes StringUtils.isValid.
                        if (StringUtils.isValid(this.adTarget)) {
                            String script = readAsset(am, "article_web/adplacement.js");
                            String datelineScript = readAsset(am, "article_web/dateline.js");
                            template.put("{{adScript}}", script)
                                    .put("{{datelineScript}}", datelineScript)
                                    .put("{{adLocation}}", String.valueOf(adLocation))
                                    .put("{{adTarget}}", this.adTarget);
                        }
                    }
                }
                articleHtml = template.build();
            }
        }

        private void updateActivityAdTarget() {
            // Only a StoryActivity host receives the resolved banner target together with the
            // article link; other hosts are skipped.
            if (activity instanceof StoryActivity) {
                StoryActivity storyActivity = (StoryActivity) activity;
                String adTargetString = resolveAdTarget();
                storyActivity.setBannerAdTarget(new Advertising.AdTarget(adTargetString),
                        article != null ? article.getLink() : null);
            }
        }

        /**
         * Returns the whole asset as a string, or "" when it cannot be opened or read. The finally
         * block closes the stream in both cases.
         */
        private static String readAsset(AssetManager am, String name) {
            InputStream in = null;
            try {
                in = am.open(name);
                return IoUtils.readString(in);
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            } finally {
                IoUtils.closeQuietly(in);
            }
        }

        /**
         * Uses the article's body images first, one type-0 item each with caption and credit.
         * Otherwise it builds a single item from the enclosure URL, and otherwise returns an empty
         * list. Every returned list is mutable because showArticle may insert a video item at
         * index 0.
         */
        private static List<SlideshowView.Item> buildSlideshowItems(Article article) {
            List<SlideshowView.Item> slideImages;
            List<Article.BodyImage> images = article.getWnBodyImages();
            Article.Enclosure enclosure = article.getEnclosure();
            if (images != null) {
                slideImages = new ArrayList<>(images.size());
                for (Article.BodyImage image : images) {
                    slideImages.add(new SlideshowView.Item(0,
                            image.getWnFilename(), null, null, image.getCaption(), image.getCredit()));
                }
            } else if (enclosure != null) {
                SlideshowView.Item item = new SlideshowView.Item(
                        0, enclosure.getUrl(), null, null, null, null);
                slideImages = new ArrayList<SlideshowView.Item>(1) {{
                    add(item);
                }};
            } else {
                slideImages = new ArrayList<>();
            }
            return slideImages;
        }

        public void clear() {
            // The adapter is notified only when rows were actually removed.
            if (items.size() > 0) {
                items.clear();
                this.notifyDataSetChanged();
            }
        }

        public void destroy() {
            for (WebViewHolder holder : webViewHolders) {
                holder.webView.destroy();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the first element of the row's pair.
            return items.get(position).first;
        }

        public int getRecommendationStartPosition() {
            return recommendationStartPosition;
        }

        public VideoItem getVideoClip() {
            return slideshowHolder == null ? null : slideshowHolder.getVideoClip();
        }

        public FranklyVideoView getVideoView() {
            return videoView;
        }

        public List<WebViewHolder> getWebViews() {
            return webViewHolders;
        }

        /**
         * Replaces all rows with one web row that loads the link directly. Recommendations for
         * that link are appended when the page finishes loading.
         */
        public void loadArticleWebPage(String articleLink) {
            clear();
            items.add(Pair.create(TYPE_WEBPAGE_STREAM, articleLink));
            this.pendingLoader = new RecommendationLoader(articleLink);
            this.notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (getItemViewType(position)) {
                case TYPE_ITEM_SINGLE_VIDEO:
                case TYPE_ITEM_SINGLE_IMAGE:
                case TYPE_ITEM_MULTIPLE_MEDIA: {
                    // The holder bound last becomes the one the fragment uses for video resume and
                    // indicator updates.
                    slideshowHolder = (SlideshowHolder) holder;
                    List<SlideshowView.Item> items = (List<SlideshowView.Item>) this.items.get(position).second;
                    slideshowHolder.setItems(items);
                    break;
                }
                case TYPE_ARTICLE_HEADER: {
                    ArticleHeaderHolder articleHolder = (ArticleHeaderHolder) holder;
                    Article article = (Article) this.items.get(position).second;
                    Date updated = article.getUpdated();
                    // The update time needs both the article flag and a date; the publication time
                    // depends on the flag alone.
                    String updatedString = article.showUpdatedTimeOnStory() && updated != null
                            ? DateUtils.getRelativeDateTime(updated) : null;
                    String publishedString = article.showPublishedTimeOnStory()
                            ? DateUtils.getRelativeDateTime(article.getPublishedDate()) : null;
                    if (section != null) {
                        articleHolder.sectionLabel.setText(section.title);
                        articleHolder.sectionLabel.setVisibility(View.VISIBLE);

                        // Breaking-news sections recolour the label: hero carousels use the
                        // highlight colour, and vertical lists use the background colour or else
                        // the secondary text colour. Other layouts keep the brand colour set when
                        // the holder was created.
                        if (section.isBreakingNews()) {
                            Integer sectionHeaderColor = null;
                            if (StringUtils.isEqual(section.layoutType, "heroCarousel")) {
                                sectionHeaderColor = section.highlightColorValue;
                            } else if (StringUtils.isEqual(section.layoutType, "itemVerticalList")) {
                                sectionHeaderColor = section.backgroundColorValue != null ? section.backgroundColorValue :
                                        NewsItemUtils.TEXT_COLOR_SECONDARY;
                            }
                            if (sectionHeaderColor != null) {
                                articleHolder.sectionLabel.setBackgroundColor(sectionHeaderColor);
                            }
                        }
                    } else {
                        articleHolder.sectionLabel.setVisibility(View.GONE);
                    }
                    articleHolder.titleView.setText(article.getTitle());
                    List<Article.Byline> bylines = article.getWnBylines();
                    String byline = "";
                    // Each byline is followed by a newline and the last newline is cut off; for
                    // example, bylines A and B give "A\nB".
                    if (bylines != null && bylines.size() > 0) {
                        for (Article.Byline s : bylines) {
                            byline += NewsItemUtils.getAdornByline(s) + "\n";
                        }
                        byline = byline.substring(0, byline.length() - 1);
                        articleHolder.bylineView.setVisibility(View.VISIBLE);
                        articleHolder.bylineView.setText(byline);
                        articleHolder.bylineView.setLineSpacing(0.0f, 1.3f);
                    } else {
                        // Without structured bylines, creator names are joined with commas, so [A,
                        // B] gives "A, B"; an empty list hides the view.
                        List<String> dcCreator = article.getDcCreator();
                        if (dcCreator.size() > 0) {
                            articleHolder.bylineView.setVisibility(View.VISIBLE);
                            articleHolder.bylineView.setText(TextUtils.join(", ", dcCreator));
                        } else {
                            articleHolder.bylineView.setVisibility(View.GONE);
                        }
                    }
                    Resources resources = activity.getResources();
                    if (updatedString != null) {
                        // Dates less than a day old use the "recently" string, and older ones the
                        // "on" string, each filled with the relative date text.
                        String template = DateUtils.isLessThanADay(updated)
                                ? resources.getString(StringRes.updated_recently, updatedString) :
                                resources.getString(StringRes.updated_on, updatedString);
                        articleHolder.updatedView.setText(template);
                        articleHolder.updatedView.setVisibility(View.VISIBLE);
                    } else {
                        articleHolder.updatedView.setVisibility(View.GONE);
                    }

                    if (publishedString != null) {
                        String template = DateUtils.isLessThanADay(article.getPublishedDate())
                                ? resources.getString(StringRes.published_recently, publishedString) :
                                resources.getString(StringRes.published_on, publishedString);
                        articleHolder.publishedView.setText(template);
                        articleHolder.publishedView.setVisibility(View.VISIBLE);
                    } else {
                        articleHolder.publishedView.setVisibility(View.GONE);
                    }
                    break;
                }

                case TYPE_WIDGET_IMAGES:
                    ImagesHolder imagesHolder = (ImagesHolder) holder;
                    List<Article.Image> images = (List<Article.Image>) this.items.get(position).second;
                    imagesHolder.setWnImages(images);
                    break;

                case TYPE_WEBPAGE: {
                    WebViewHolder webViewHolder = (WebViewHolder) holder;
                    Article article = (Article) this.items.get(position).second;
                    String link = article.getLink();
                    String body = article.getDescription();
                    String dateline = article.getDateline();
                    // The shared template receives this article's body and dateline, and a missing
                    // dateline becomes "".
                    String html = articleHtml.replace("{{body}}", body)
                            .replace("{{dateline}}", dateline != null ? dateline : "");

                    // The loader is attached before loading starts, so the first full-progress
                    // report can append recommendations.
                    webViewHolder.setCompleteCallback(pendingLoader);
                    // The story link is the base URL, so relative URLs in the body resolve against
                    // the story's own page.
                    webViewHolder.webView.loadDataWithBaseURL(link, html, "text/html", "utf-8", null);
                    break;
                }

                case TYPE_WEBPAGE_STREAM: {
                    WebViewHolder webViewHolder = (WebViewHolder) holder;
                    String link = (String) this.items.get(position).second;
                    webViewHolder.setCompleteCallback(pendingLoader);
                    // Web-stream rows load the story URL itself instead of the template.
                    webViewHolder.webView.loadUrl(link);
                    break;
                }

                case TYPE_TABOOLA_RECOMMENDATION: {
                    RecommendationViewHolder recommendationViewHolder = (RecommendationViewHolder) holder;
                    String articleLink = (String) this.items.get(position).second;
                    TaboolaRecommendationsView recommendationView = (TaboolaRecommendationsView) recommendationViewHolder.itemView;
                    // Each recommendation row loads its provider's content for the story link it
                    // was created with.
                    recommendationView.loadRecommendations(articleLink);
                    break;
                }

                case TYPE_REVCONTENT_RECOMMENDATION: {
                    RecommendationViewHolder recommendationViewHolder = (RecommendationViewHolder) holder;
                    String articleLink = (String) this.items.get(position).second;
                    RevContentRecommendationView recommendationView = (RevContentRecommendationView) recommendationViewHolder.itemView;
                    recommendationView.loadRecommendations(articleLink);
                    break;
                }

                default:
                    break;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Unknown view types fall through and return null.
            RecyclerView.ViewHolder answer = null;
            switch (viewType) {
                case TYPE_ITEM_SINGLE_VIDEO:
                case TYPE_ITEM_SINGLE_IMAGE:
                case TYPE_ITEM_MULTIPLE_MEDIA: {
                    View view = inflater.inflate(LayoutRes.content_media_item,
                            parent, false);
                    answer = new SlideshowHolder(view, fragment);
                    break;
                }

                case TYPE_ARTICLE_HEADER: {
                    View view = inflater.inflate(LayoutRes.article_header,
                            parent, false);
                    answer = new ArticleHeaderHolder(view);
                    break;
                }

                case TYPE_WIDGET_IMAGES: {
                    View view = inflater.inflate(LayoutRes.content_widget_images,
                            parent, false);
                    answer = new ImagesHolder(view, parent);
                    break;
                }

                case TYPE_WEBPAGE:
                case TYPE_WEBPAGE_STREAM: {
                    View view = inflater.inflate(LayoutRes.frn_webpage_item,
                            parent, false);
                    WebViewHolder webViewHolder = new WebViewHolder(view);
                    // Registering the holder lets pause, resume, destroy, back presses and
                    // inline-ad checks reach this WebView.
                    webViewHolders.add(webViewHolder);
                    answer = webViewHolder;
                    break;
                }

                case TYPE_TABOOLA_RECOMMENDATION: {
                    TaboolaRecommendationsView recommendationView = new TaboolaRecommendationsView(parent.getContext());
                    // Clicks go through RecommendationClickForwarder to the activity, if the
                    // activity implements RecommendationClickListener.
                    recommendationView.setRecommendationClickListener(new RecommendationClickForwarder());
                    answer = new RecommendationViewHolder(recommendationView);
                    break;
                }

                case TYPE_REVCONTENT_RECOMMENDATION: {
                    RevContentRecommendationView recommendationView = new RevContentRecommendationView(parent.getContext());
                    recommendationView.setRecommendationClickListener(new RecommendationClickForwarder());
                    answer = new RecommendationViewHolder(recommendationView);
                    break;
                }

                default:
                    break;
            }
            return answer;
        }

        public boolean onVideoEnabledWebViewBackPressed() {
            // Stops at the first chrome client that consumes the press.
            for (WebViewHolder holder : webViewHolders) {
                if (holder.chromeClient.onBackPressed()) {
                    return true;
                }
            }
            return false;
        }

        public void setIsUserVisibleHint(boolean userVisibleHint) {
            this.userVisibleHint = userVisibleHint;
        }

        public void setSlideShowIndicatorIndex(int index) {
            // The image viewer receives only image slides, so when a video slide leads the list
            // the returned index shifts up by one; returning index 2 with a video first selects
            // indicator page 3.
            if (slideshowHolder != null) {
                if (slideshowHolder.hasVideoItem) {
                    slideshowHolder.setPageIndicatorIndex(index + 1);
                } else {
                    slideshowHolder.setPageIndicatorIndex(index);
                }
            }
        }

        /** Sets the stub that is inflated into the video player. */
        public void setVideoPlayerStub(ViewStub videoPlayerStub) {
            this.videoPlayerStub = videoPlayerStub;
        }

        /**
         * The article is set before the HTML and ad target are built, because resolveAdTarget
         * reads its ad classification. Rows are built as an optional media row, then the header,
         * then the HTML body; the widget fetch may insert an image row after the header.
         */
        @SuppressWarnings("unchecked")
        public void showArticle(Article article) {
            this.article = article;
            loadArticleHtml();
            updateActivityAdTarget();
            clear();

            ContentItem.Surfaceable surfaceable = article.getWnSurfaceable();
            // The clip is chosen for the current connection type, broadband or not, on the Android
            // platform.
            VideoItem videoClip = surfaceable != null ? surfaceable.getVideoClip(
                    NetworkUtils.isBroadband(), Platform.ANDROID) : null;
            boolean hasVideo = videoClip != null;
            List<SlideshowView.Item> slideshowItems = buildSlideshowItems(article);

            int slideCount = slideshowItems.size();
            // Video plus slides makes the video slide 0 of a multiple-media row; video alone gives
            // a single-video row with one item; slides alone give a single-image row. Example: two
            // body images and a clip give three slides with the clip first.
            if (hasVideo) {
                if (slideCount > 0) {
                    ContentItem.Thumbnail thumbnail = ListUtils.getOrNull(videoClip.getMediaThumbnails(), 0);
                    String url = thumbnail != null ? thumbnail.getUrl() : null;
                    slideshowItems.add(0, new SlideshowView.Item(1, url, videoClip));
                    items.add(Pair.create(TYPE_ITEM_MULTIPLE_MEDIA, slideshowItems));
                } else {
                    ContentItem.Thumbnail thumbnail = ListUtils.getOrNull(videoClip.getMediaThumbnails(), 0);
                    String url = thumbnail != null ? thumbnail.getUrl() : null;
                    SlideshowView.Item item = new SlideshowView.Item(1, url, videoClip);
                    items.add(Pair.create(TYPE_ITEM_SINGLE_VIDEO, Collections.singletonList(item)));
                }
            } else if (slideshowItems.size() > 0) {
                items.add(Pair.create(TYPE_ITEM_SINGLE_IMAGE, slideshowItems));
            }
            items.add(Pair.create(TYPE_ARTICLE_HEADER, article));
            items.add(Pair.create(TYPE_WEBPAGE, article));
            // A fresh loader for each article lets recommendations be appended again after the
            // rows are rebuilt.
            pendingLoader = new RecommendationLoader(article.getLink());

            notifyDataSetChanged();
            // The widget fetch runs on the thread pool alongside page loading; its result is
            // inserted into the rows when it arrives.
            new WidgetFetchTask(activity, article.getStoryId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        public boolean shownInlineAds() {
            // True as soon as any web row reports its inline ad inside the visible list.
            for (WebViewHolder holder : webViewHolders) {
                if (holder.shownInlineAds()) {
                    return true;
                }
            }
            return false;
        }

        private class ArticleHeaderHolder extends RecyclerView.ViewHolder {

            public final TextView bylineView, publishedView, titleView, updatedView, sectionLabel;

            public ArticleHeaderHolder(View view) {
                super(view);
                this.sectionLabel = view.findViewById(ViewIds.label);
                sectionLabel.setContentDescription(view.getContext().getString(StringRes.section_label_description));
                // Uses the static brand colours captured by the adapter constructor; binding may
                // then override the background for breaking-news sections.
                sectionLabel.setBackgroundColor(headerBackgroundColor);
                sectionLabel.setTextColor(headerTextColor);
                this.titleView = view.findViewById(ViewIds.header);
                this.bylineView = view.findViewById(ViewIds.byline);
                this.updatedView = view.findViewById(ViewIds.updated);
                this.publishedView = view.findViewById(ViewIds.published);
                titleView.setContentDescription(view.getContext().getString(StringRes.title_description));
                bylineView.setContentDescription(view.getContext().getString(StringRes.byline_description));
                updatedView.setContentDescription(view.getContext().getString(StringRes.updated_description));
                publishedView.setContentDescription(view.getContext().getString(StringRes.published_description));
                // Tapping the label opens the section's route when it has a valid one, and
                // otherwise closes the story screen.
                sectionLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (section != null && section.hasValidRoute()) {
                            Context context = v.getContext();
                            Navigator.INSTANCE.navigate(context, section.route, section);
                        } else {
                            activity.finish();
                        }
                    }
                });
            }
        }

        /** Supports showing widget images inside a story as swipeable. */
        private class ImagesHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            /**
             * Widget images are shown in a swipeable row whose tap opens the full-screen viewer at
             * the tapped image.
             */
            public final WidgetSlideshowView slideshow;
            public final CirclePageIndicator pageIndicator;
            protected List<Article.Image> images;

            public ImagesHolder(View view, ViewGroup parent) {
                super(view);
                this.slideshow = view.findViewById(ViewIds.slideShow);
                this.pageIndicator = view.findViewById(ViewIds.pageIndicator);
                // The indicator draws at most 15 circles.
                pageIndicator.setMaxNumberOfCircles(15);
                slideshow.setOnClickListener(this);

                ViewGroup.LayoutParams params = slideshow.getLayoutParams();
                // Height is 9/16 of the parent's width, using integer division; a 1080-pixel-wide
                // list gives 607 pixels.
                params.height = parent.getWidth() * 9 / 16;
                slideshow.setLayoutParams(params);
                pageIndicator.setRecyclerView(this.slideshow);
            }

            @Override
            public void onClick(View v) {
                // The slide under the centre of the clicked view supplies the start index for the
                // viewer.
                int x = (v.getLeft() + v.getRight()) / 2;
                int y = (v.getTop() + v.getBottom()) / 2;
                View view = slideshow.findChildViewUnder(x, y);
                int index = slideshow.getChildAdapterPosition(view);
                int count = images.size();
                List<SlideshowView.Item> slideshowItems = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    Article.Image image = images.get(i);
                    SlideshowView.Item item = new SlideshowView.Item(0,
                            image.getWnUrl(), null, image.getWnTitle(), image.getWnCaption(),
                            image.getWnCredit());
                    slideshowItems.add(item);
                }
                String sectionName = section != null ? section.title : "unknown";
                // Widget images pass item view type 2 to the viewer, where the media slideshow
                // passes 1; request code 1 sends the viewer's result back to onActivityResult.
                int itemViewType = 2;
                Intent intent = ImageSlideShowActivity.newIntent(v.getContext(), article.getTitle(),
                        sectionName, slideshowItems, index, itemViewType, article.getStoryId(),
                        article.getAffiliateNumber());
                fragment.startActivityForResult(intent, 1);
            }

            public void setWnImages(List<Article.Image> images) {
                this.images = images;
                this.slideshow.setWnImages(images);
                // The indicator is hidden when there is at most one image.
                pageIndicator.setVisibility(images.size() <= 1 ? View.GONE: View.VISIBLE);
            }
        }

        /** Notified when the inline video player is closed. */
        private interface OnCloseListener {
            void onClose();
        }

        private class RecommendationClickForwarder implements RecommendationClickListener {

            @Override
            public void onRecommendationClicked(String url) {
                // The host receives the click only if it implements RecommendationClickListener;
                // otherwise the click is dropped.
                if (activity instanceof RecommendationClickListener) {
                    RecommendationClickListener listener = (RecommendationClickListener) activity;
                    listener.onRecommendationClicked(url);
                }
            }
        }

        /**
         * Appends one recommendation row for a story link. The loaded flag lets each instance
         * append at most once, even when completion is reported again or several web rows share
         * the loader.
         */
        private class RecommendationLoader implements Runnable {

            private boolean loaded = false;
            private String storyLink;

            public RecommendationLoader(String storyLink) {
                this.storyLink = storyLink;
            }

            @Override
            public void run() {
                if (loaded) {
                    return;
                }
                loaded = true;

                AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
                Recommendation recommendation = appConfig.recommendation;
                // Nothing is added when recommendations are disabled or there is no default
                // provider. An unrecognised provider name still sets the start position but adds
                // no row.
                if (appConfig.recommendationEnabled()) {
                    Recommendation.RecommendationProvider provider = recommendation.getDefaultProvider();
                    if (provider != null) {
                        // The start position is the index the new row will take. With media,
                        // header and body rows it is 3, which RecommendationScrollListener
                        // compares with the last visible row.
                        recommendationStartPosition = items.size();
                        if (provider.name.equalsIgnoreCase("taboola")) {
                            items.add(Pair.create(TYPE_TABOOLA_RECOMMENDATION, storyLink));
                            notifyItemInserted(items.size() - 1);
                        } else if (provider.name.equalsIgnoreCase("revContent")) {
                            items.add(Pair.create(TYPE_REVCONTENT_RECOMMENDATION, storyLink));
                            notifyItemInserted(items.size() - 1);

                        }
                    }
                }
            }
        }

        private static class RecommendationViewHolder extends RecyclerView.ViewHolder {

            RecommendationViewHolder(View itemView) {
                super(itemView);
            }
        }
        /** Slideshow view holder. */
        private class SlideshowHolder
                extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            /**
             * Set when the user taps a video slide. Until then getVideoClip returns null and
             * resumeVideoPlayer restarts no video.
             */
            private VideoItem videoClip;
            /**
             * True when slide 0 is a video; this shifts image indices by one between this pager
             * and the image viewer.
             */
            private boolean hasVideoItem = false;
            /**
             * Used to start the image viewer for a result and as the source of the video stop
             * position.
             */
            private DetailedStoryFragment fragmentHost;

            public final CirclePageIndicator pageIndicator;
            public final SlideshowView slideshow;
            protected List<SlideshowView.Item> items;
            public VideoPlayerController slideshowPlayer;

            public SlideshowHolder(View view, DetailedStoryFragment fragment) {
                super(view);
                this.slideshow = view.findViewById(ViewIds.slideshow);
                slideshow.setOnClickListener(this);
                this.pageIndicator = view.findViewById(ViewIds.pageIndicator);
                pageIndicator.setMaxNumberOfCircles(15);
                pageIndicator.setViewPager(slideshow.getViewPager());
                fragmentHost = fragment;
            }

            public VideoItem getVideoClip() {
                return videoClip;
            }

            @Override
            public void onClick(View view) {
                int position = slideshow.getViewPager().getCurrentItem();
                SlideshowView.Item item = items.get(position);
                int type = item.getType();
                // Type 1 marks the video slide built in showArticle; type 0 marks image slides.
                if (type == 1) {
                    // A tap is ignored while the existing player reports state 4.
                    if (getVideoView() != null && getVideoView().getPlayerState() == 4) {
                        return;
                    }

                    videoClip = item.getVideoClip();
                    // Each tap creates a new controller, but the inflated player view is shared
                    // through the adapter's videoView. Paging stays disabled until the overlay
                    // closes the player and the close listener turns it back on.
                    slideshowPlayer = new VideoPlayerController(section, videoClip, fragmentHost);
                    slideshowPlayer.play(new OnCloseListener() {
                        @Override
                        public void onClose() {
                            activity.activateFragmentFullscreen(false);
                            slideshow.getViewPager().setPagingEnabled(true);
                        }
                    });
                    slideshow.getViewPager().setPagingEnabled(false);
                } else {
                    // Only image slides go to the viewer, so a leading video lowers the position
                    // by one; tapping slide 2 with a video first opens image 1.
                    int count = items.size();
                    List<SlideshowView.Item> slideshowImages = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        SlideshowView.Item slide = items.get(i);
                        if (slide.getType() == 0) {
                            slideshowImages.add(slide);
                        }
                    }
                    if (hasVideoItem) {
                        position = position - 1;
                    }
                    String sectionName = section != null ? section.title : "unknown";
                    int itemViewType = 1;
                    Intent intent = ImageSlideShowActivity.newIntent(view.getContext(), article.getTitle(),
                            sectionName, slideshowImages, position, itemViewType, article.getStoryId(),
                            article.getAffiliateNumber());
                    fragmentHost.startActivityForResult(intent, 1);
                }
            }

            public void setItems(List<SlideshowView.Item> items) {
                this.items = items;
                // The first item decides hasVideoItem, because showArticle inserts any video only
                // at index 0.
                hasVideoItem = items.size() > 0 && items.get(0).getType() == 1;
                slideshow.setItems(items);
                // The indicator is hidden for a single slide.
                pageIndicator.setVisibility(items.size() <= 1 ? View.GONE: View.VISIBLE);
            }

            public void setPageIndicatorIndex(int index) {
                pageIndicator.setCurrentItem(index);
            }
        }

        /** Helper class for handling video content. */
        private class VideoPlayerController implements View.OnClickListener {

            /**
             * Set by play before openFullscreen, and called by closeFullscreen to restore paging
             * and leave fragment fullscreen.
             */
            private OnCloseListener closeListener;
            private DetailedStoryFragment fragment;
            private final Section section;
            private final VideoItem video;
            private View overlayView;

            public VideoPlayerController(Section section, VideoItem video, DetailedStoryFragment fragment) {
                this.section = section;
                this.video = video;
                this.fragment = fragment;
            }

            private void closeFullscreen() {
                // The player is released only in states 4 or 5; it is then hidden and its ad calls
                // cancelled in every case.
                if (videoView.getPlayerState() == 4 ||
                        videoView.getPlayerState() == 5) {
                    videoView.release();
                }
                closeListener.onClose();
                videoView.setVisibility(View.GONE);
                videoView.abortAdCalls();
            }

            private void openFullscreen() {
                // On first use the stub is inflated at a 16:9 height and the overlay and
                // fullscreen listeners are wired. Later calls reuse the same view and only restart
                // playback.
                if (videoView == null) {
                    int height = ViewUtils.get16by9AspectRatioHeight();
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, height);
                    videoPlayerStub.setLayoutParams(params);
                    videoView = (FranklyVideoView) videoPlayerStub.inflate();
                    overlayView = videoView.findViewById(ViewIds.mediaControllerOverlay);
                    // Taps on the controller overlay reach onClick, which closes the player.
                    overlayView.setOnClickListener(this);

                    // Leaving fullscreen records an article screen view and entering it records a
                    // video screen view, each only when the article is known.
                    videoView.setFullScreenListener(new FullScreenListener() {
                        @Override
                        public void onCloseFullScreen() {
                            if (article != null) {
                                AnalyticsTracker.instance.trackScreenViewArticle(article.getStoryId(), article.getTitle());
                            }
                        }

                        @Override
                        public void onOpenFullScreen() {
                            if (article != null) {
                                AnalyticsTracker.instance.trackScreenViewVideo(String.valueOf(video.getId()), video.getTitle());
                            }
                        }
                    });
                }
                videoView.setVisibility(View.VISIBLE);

                VideoWrapper wrapper = new VideoWrapper(video);
                // Playback starts from the fragment's stored stop position, so a video reopened
                // after recreation continues where it stopped.
                wrapper.setStartTime(fragment.getVideoStopPosition());
                wrapper.setResume(true);

                boolean isPortrait = fragment.getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT;
                videoView.setStartPlayByTap();
                // Portrait passes ORIENTATION_UNDEFINED and any other orientation passes
                // landscape, as resumeVideoPlayer does.
                videoView.initialize(wrapper, section, isPortrait ?
                                Configuration.ORIENTATION_UNDEFINED : Configuration.ORIENTATION_LANDSCAPE, true,
                        false, false, "hero", resolveAdTarget());
                videoView.enableFullscreenButtonNoVideoActivity();
                String sectionName = null;
                if (section != null) {
                    sectionName = section.title;
                }

            }

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == ViewIds.mediaControllerOverlay) {
                    closeFullscreen();
                }
            }

            /** Starts playback of the video clip. */
            public void play(OnCloseListener closeListener) {
                this.closeListener = closeListener;
                openFullscreen();
            }
        }

        /**
         * Wraps one WebView with JavaScript and DOM storage on, a client that hands every
         * navigation to an external app, and a chrome client that runs the completion callback and
         * toggles fullscreen. A JavaScript bridge lets the page report its inline-ad offsets.
         */
        public class WebViewHolder extends RecyclerView.ViewHolder {

            public final VideoEnabledWebView webView;
            /**
             * Top and bottom of the inline ad in pixels from the WebView's top, set by the bridge;
             * it stays null until the page reports ads.
             */
            private int[] inlineAdOffsets;
            private Runnable completeCallback;
            private final VideoEnabledWebChromeClient chromeClient;
            private final WebViewClient webViewClient = new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Context context = view.getContext();
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(context, StringRes.link_open_failed, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }

                @Override
                public void onLoadResource(WebView view, String url) {
                    // Runs only below Lollipop. A loaded resource URL with an adurl parameter
                    // opens that target externally and stops the page load.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        Context context = view.getContext();
                        if (url.contains("adurl")) {
                            String[] parts = url.split("&");
                            for (String part : parts) {
                                if (part.startsWith("adurl")) {
                                    // The substring skips the five letters of adurl and the single
                                    // character after them, normally "=", so the part "adurl=abc"
                                    // yields "abc".
                                    String adUrl = part.substring(6, part.length());
                                    try {
                                        if (StringUtils.isValidUrl(adUrl)) {
                                            view.getContext().startActivity(
                                                    new Intent(Intent.ACTION_VIEW, Uri.parse(adUrl)));
                                        }
                                        // Loading stops even when the extracted value is not a
                                        // valid URL.
                                        view.stopLoading();
                                    } catch (ActivityNotFoundException ex) {
                                        Toast.makeText(context, StringRes.link_open_failed, Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                }

                            }
                        }
                    }
                }
            };

            @SuppressLint("SetJavaScriptEnabled")
            public WebViewHolder(View view) {
                super(view);
                this.webView = view.findViewById(ViewIds.webView);
                webView.setWebViewClient(webViewClient);
                // JsBridge is exposed to the page's scripts under the name FrnNative.
                webView.addJavascriptInterface(new JsBridge(), "FrnNative");

                // The container comes from the activity, so web video can go fullscreen over the
                // whole screen rather than inside the row.
                ViewGroup fullscreenContainer = (ViewGroup) activity.findViewById(ViewIds.webContainer);
                chromeClient = new VideoEnabledWebChromeClient(webView, fullscreenContainer, null, webView) {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // If the WebView finishes loading, and the completeCallback is set and user is visible, run it.
                        if (newProgress == 100 && completeCallback != null && userVisibleHint) {
                            completeCallback.run();
                        }
                    }
                };

                webView.setWebChromeClient(chromeClient);
                chromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.OnToggledFullscreenListener() {
                    @Override
                    public void toggledFullscreen(boolean fullscreen) {
                        // Entering or leaving fullscreen web video asks the host activity to
                        // switch fragment fullscreen to match.
                        activity.activateFragmentFullscreen(fullscreen);
                    }
                });

                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setDomStorageEnabled(true);
            }

            /** Sets a callback to execute when the WebView has finished loading. */
            public void setCompleteCallback(Runnable callback) {
                this.completeCallback = callback;
            }

            /**
             * Shifts the ad offsets by the row's top into list coordinates and reports true when
             * any part lies within 0..height. Example: row top -500 with offsets 600 and 850 gives
             * 100..350, which is visible in an 800-pixel list.
             */
            public boolean shownInlineAds() {
                if (inlineAdOffsets == null) {
                    return false;
                }
                ViewGroup parent = (ViewGroup) itemView.getParent();
                // A row that is not attached to the list reports no visible ad.
                if (parent == null) {
                    return false;
                }
                boolean shownAds = false;
                int height = parent.getHeight();
                int startAt = itemView.getTop() + inlineAdOffsets[0];
                int endAt = itemView.getTop() + inlineAdOffsets[1];
                if (endAt > 0 && height > startAt) {
                    shownAds = true;
                }
                return shownAds;
            }

            public class JsBridge {
                @JavascriptInterface
                public void onInlineAdsFound(int top, int bottom) {
                    Resources resources = Resources.getSystem();
                    // Offsets from the page are multiplied by the system display density, so 200
                    // and 450 at density 2.0 become 400 and 900.
                    float scale = resources.getDisplayMetrics().density;
                    inlineAdOffsets = new int[]{ (int) (top * scale), (int) (bottom * scale) };

                    // JavaScript interface calls arrive on a WebView background thread, so the
                    // banner update is posted to the main looper.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bannerAdListener != null) {
                                bannerAdListener.updateBannerAdVisibility();
                            }
                        }
                    });
                }

                @JavascriptInterface
                public void onImageClick(String html) {}
            }
        }

        /**
         * Fetches a widget article for the story id in the background and, when it has images,
         * inserts an image row directly after the header.
         */
        private class WidgetFetchTask extends AsyncTask<Void, Void, Article> {

            private final Context context;
            private final String storyId;

            public WidgetFetchTask(Context context, String storyId) {
                this.context = context;
                this.storyId = storyId;
            }

            @Override
            protected Article doInBackground(Void... params) {
                return FeedFetcher.fetchWidget(context, storyId);
            }

            @Override
            protected void onPostExecute(Article widget) {
                super.onPostExecute(widget);
                // A null result, or a widget whose display size equals 123, adds nothing.
                if (widget == null || Integer.valueOf(123).equals(widget.getDisplaySize())) {
                    return;
                }

                List<Article.Image> widgetImages = widget.getWnImages();
                if (widgetImages == null || widgetImages.isEmpty()) {
                    return;
                }

                // ListIterator.add inserts after the header just returned, so previousIndex is the
                // new row's index; with media at 0 and the header at 1, the widget row lands at 2.
                // If the rows were cleared in the meantime, no header is found and nothing is
                // inserted.
                for (ListIterator<Pair<Integer, Object>> iterator = items.listIterator(); iterator.hasNext(); ) {
                    Pair<Integer, Object> i = iterator.next();
                    if (i.first == TYPE_ARTICLE_HEADER) {
                        iterator.add(Pair.create(TYPE_WIDGET_IMAGES, widgetImages));
                        notifyItemInserted(iterator.previousIndex());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Fetches the story by link off the main thread, showing loadingView before the fetch and
     * hiding it afterwards whatever the result.
     */
    private class ItemFetchTask extends AsyncTask<Void, Void, ContentItem> {

        private final String storyLink;

        public ItemFetchTask(String link) {
            super();
            storyLink = link;
        }

        @Override
        protected ContentItem doInBackground(Void... params) {
            FragmentActivity activity = getActivity();
            try {
                // The background thread blocks on the future from FeedFetcher. Any exception,
                // including interruption or a result that is not a ContentItem, is logged and
                // yields null.
                Future<?> future = FeedFetcher.submitFetchItem(activity, storyLink);
                return (ContentItem) future.get();
            } catch (Exception ex) {
                Log.e("DetailedStoryFragment", "Failed to get item.", ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ContentItem item) {
            super.onPostExecute(item);
            loadingView.setVisibility(View.GONE);
            // An Article gets the native layout and both analytics events. Anything else,
            // including a failed fetch, falls back to loading the link as a web page when a link
            // exists.
            if (item instanceof Article) {
                article = (Article) item;
                adapter.showArticle(article);
                String sectionName = getSectionName();
                AnalyticsTracker.instance.trackStoryOpen(item.getTitle(), sectionName,
                        item.getStoryId(), entryMethod, item.getAffiliateNumber());
                AnalyticsTracker.instance.trackScreenViewArticle(item.getStoryId(), item.getTitle());
            } else if (storyLink != null) {
                adapter.loadArticleWebPage(storyLink);
                AnalyticsTracker.instance.trackStoryOpen(storyLink, getSectionName(),
                        "unknown", entryMethod, "unknown");
                // The fallback screen view uses the placeholder id "0" and the title "unknown",
                // since there is no article.
                AnalyticsTracker.instance.trackScreenViewArticle("0", "unknown");
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The indicator is shown on the main thread before the background work begins.
            loadingView.setVisibility(View.VISIBLE);
        }
    }
}
