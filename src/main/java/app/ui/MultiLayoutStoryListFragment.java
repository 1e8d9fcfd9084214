/*
 * Builds a scrolling feed from a list of configured sections, each loaded in the background and
 * shown with its own row layout. A load task looks at each section's layoutType, submits the
 * matching fetch, then waits on the results in submission order and hands each one to the UI
 * thread. There the adapter turns the result into one or more typed rows and inserts native ad
 * slots at a configured interval. The adapter also tracks one inline video view as the current
 * player, pausing and resuming it with the fragment and keeping stop positions per video URL.
 * Pull-to-refresh, closings and weather broadcasts, and returning after the configured staleness
 * threshold all run the same reload, which keeps the old rows visible until its first result
 * replaces them.
 */
package app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.config.AppConfigManager;
import app.feed.ContentItem;
import app.feed.VideoItem;
import app.res.DimenIds;
import app.res.LayoutRes;
import app.res.StringRes;
import app.res.ViewIds;
import app.util.AdornUtils;
import app.util.AppUtils;
import app.util.ColorUtils;
import app.util.NewsItemUtils;
import app.util.Prefs;
import app.util.ViewUtils;
import com.sydania.news.App;
import com.sydania.news.activity.ClosingActivity;
import com.sydania.news.activity.FranklyNewsActivity;
import com.sydania.news.activity.LinkActivity;
import com.sydania.news.activity.SectionActivity;
import com.sydania.news.activity.SevereWeatherAlertActivity;
import com.sydania.news.activity.WebActivity;
import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.core.model.weather.WeatherAlert;
import com.sydania.news.core.model.weather.WeatherReport;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.Section;
import com.sydania.news.model.config.conditions.ConditionsLocation;
import com.sydania.news.weather.DailyForecastBlock;
import com.sydania.news.widget.CategoryCarouselView;
import com.sydania.news.widget.CustomTextView;
import com.sydania.news.widget.FranklyVideoView;
import com.sydania.news.widget.NewsItemHeroCarouselView;
import com.sydania.news.widget.VideoTimestamp;
import com.sydania.news.widget.VideoWrapper;
import com.google.android.gms.ads.AdSize;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

import adnetwork.AdFactory;
import adnetwork.AdView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import responses.ClosingsResponse;
import app.fetch.FeedFetcher;
import app.locale.LocaleUtils;
import navigation.Navigator;
import news.feed.adapter.CompactNewsViewHolder;
import news.feed.adapter.NativeAdEnabledAdapter;
import news.feed.adapter.RichNewsViewHolder;
import android.util.Pair;
import app.text.StringUtils;
import app.video.VideoInfo;
import app.weather.WeatherConfig;

public final class MultiLayoutStoryListFragment extends Fragment {

    private static final String TAG = "MultiLayoutStoryLstFrag";

    /**
     * Bundle keys written by newInstance and read back in onActivityCreated, so the section list
     * survives fragment recreation.
     */
    private static final String ARG_SECTIONS = "arg_sections";
	private static final String ARG_IS_HOME_PAGE = "arg_is_home_page";

	/**
	 * Request code checked in onActivityResult; a result with this code carries an
	 * arg_stop_position extra whose position is stored per video URL.
	 */
	private static final int REQUEST_LAUNCH_VIDEO = 200;

	/**
	 * Static, so it is shared by every instance: it stays true until the first load task anywhere
	 * finishes, and it selects the "cold-launch" or the "refresh" trigger for the inline ad.
	 */
	private static boolean coldLaunch = true;
	/**
	 * Static flag raised from outside through setReloadContentInlineAdPending and consumed once by
	 * reloadContentPageInlineAd, which runs from onResume.
	 */
	private static boolean reloadContentInlineAdPending;

    private RecyclerView		recyclerView;
    private ProgressBar 		progressBar;
    private SwipeRefreshLayout	refreshLayout;
    private List<Section>		sections;
    private StoryAdapter 		adapter;

	private Picasso				picasso;
	/**
	 * Stays 0 until the first section result arrives, and refreshIfStale does nothing while it is
	 * 0, so the initial load is never followed at once by an automatic refresh.
	 */
	private long				lastRefreshTime = 0;
    /**
     * Set by refresh() before its task starts, so onPreExecute keeps the full-screen progress bar
     * hidden and the first result clears the old rows; onSectionLoaded resets it after that first
     * result.
     */
    private boolean				refreshRequested;

    public static MultiLayoutStoryListFragment newInstance(ArrayList<Section> sections) {
    	return newInstance(sections, false);
    }
    
    /**
     * A section with subsections is replaced by its subsections, and the parent itself is not
     * shown. For example, a section with 3 subsections gives a 3-section list, while a section
     * with null or empty subsections gives a list holding just that section.
     */
    public static MultiLayoutStoryListFragment newInstance(Section section) {
    	ArrayList<Section> sections = new ArrayList<>();
    	if( (section.subsections == null) || (section.subsections.size() == 0) ) {
    		sections.add(section);
    	}
    	else {
    		sections.addAll(section.subsections);
    	}
    	return newInstance(sections);
    }

	/**
	 * Both values go into the arguments bundle instead of fields, so the platform can restore them
	 * when it recreates the fragment.
	 */
	public static MultiLayoutStoryListFragment newInstance(ArrayList<Section> sections, boolean isHomePage) {
		MultiLayoutStoryListFragment fragment = new MultiLayoutStoryListFragment();
		
		Bundle arguments = new Bundle();
		arguments.putParcelableArrayList(ARG_SECTIONS, sections);
		arguments.putBoolean(ARG_IS_HOME_PAGE, isHomePage);
		fragment.setArguments(arguments);

		return fragment;
	}

	/**
	 * Because the flag is static, setting it affects whichever instance is resumed next, not one
	 * particular fragment.
	 */
	public static void setReloadContentInlineAdPending(boolean pending) {
		reloadContentInlineAdPending = pending;
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up the views here; adapter setup and loading wait for onActivityCreated, when
        // the host activity is available.
        View root = inflater.inflate(LayoutRes.fragmentStoryList, container, false);

        recyclerView = root.findViewById(ViewIds.recyclerView);
        progressBar = root.findViewById(ViewIds.progressBar);
        refreshLayout = root.findViewById(ViewIds.swipeRefreshLayout);
        
        return root;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);

        FragmentActivity activity = getActivity();
        picasso = Picasso.get();
	
        // extract fragment arguments
        Bundle arguments = getArguments();
        // The same list is passed to every later refresh, so a refresh reloads exactly the
        // sections given at creation.
        sections = arguments.getParcelableArrayList(ARG_SECTIONS);
        arguments.getBoolean(ARG_IS_HOME_PAGE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        adapter = new StoryAdapter(activity, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Video rows are recognised by a VideoItem tag on the attached view. The section stored
        // under the ViewIds.videoView key decides whether ads are skipped and which ad target
        // applies.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                Object tag = view.getTag();
                if(tag != null) {
                    if(tag instanceof VideoItem) {
                        FranklyVideoView videoView = view.findViewById(ViewIds.videoView);
                        // Increments videoAttachCount before the check below, so a count under 2
                        // means this is the only video row currently attached.
                        adapter.notifyVideoAttached(videoView);

                        VideoItem videoItem = (VideoItem)tag;
						VideoWrapper videoClip = new VideoWrapper(videoItem);
						videoView.setPlayerManager(adapter);

						Section section = (Section)view.getTag(ViewIds.videoView);
						boolean skipAds = canAutoplay(videoClip, section);
						String adTarget = null;
						if( section != null ) {
							adTarget = AdornUtils.getAdTarget(section);
						}
						// Only a lone attached video becomes the current player and is resumed
						// with the third argument true; when several are attached, the scroll
						// listener chooses the current one instead.
						if( adapter.videoAttachCount < 2 ) {
							adapter.setCurrentlyPlayingVideoView(videoView);
							videoView.resume(videoClip, 0, true, true, skipAds, adTarget);
						}
						else {
							videoView.resume(videoClip, 0, false, true, skipAds, adTarget);
						}
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                Object tag = view.getTag();
                if(tag != null) {
                    if(tag instanceof VideoItem) {
                        adapter.notifyVideoDetached();

                        FranklyVideoView videoView = view.findViewById(ViewIds.videoView);
                        videoView.release();
                    }
                }
            }
        });

        // On each scroll state change, if two or more video rows are attached, the first fully
        // visible row becomes the current player when it is a video row.
        // setCurrentlyPlayingVideoView then pauses the previous player and resumes this one.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if(adapter.videoAttachCount >= 2) {
                    int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if(firstPosition >= 0) {
                        int viewType = adapter.getItemViewType(firstPosition);
                        // View type 6 is the type addSection gives to videoBlock rows.
                        if(viewType == 6) {
                            View view = layoutManager.findViewByPosition(firstPosition);
                            FranklyVideoView videoView = view.findViewById(ViewIds.videoView);
                            adapter.setCurrentlyPlayingVideoView(videoView);
                        }
                    }
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

		// Runs on the thread pool executor rather than AsyncTask's default serial executor, so
		// this load does not wait behind other queued tasks.
		new SectionLoadTask(sections).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stores the returned stop position under its video URL, so the next
		// resumeCurrentlyPlayingVideoView for that URL starts from there.
		if( requestCode == REQUEST_LAUNCH_VIDEO ) {
			VideoTimestamp stopPosition = data.getParcelableExtra("arg_stop_position");
			adapter.timestamps.put(stopPosition.videoUrl, stopPosition.position);
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so either broadcast triggers a full
		// refresh for as long as the fragment exists, including while its view is off screen.
		LocalBroadcastManager.getInstance(getActivity())
				.registerReceiver(closingsReceiver, new IntentFilter("broadcast_update_closings"));
		LocalBroadcastManager.getInstance(getActivity())
				.registerReceiver(weatherReceiver, new IntentFilter("broadcast_update_weather"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(closingsReceiver);
		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(weatherReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves the current video's position when the view asks for it, then releases the player;
		// the player reference is kept so onResume can restart it.
		adapter.pauseCurrentlyPlayingVideoView();
 	}

	@Override
	public void onResume() {
		super.onResume();
		// Checks staleness first, then restarts the current video, then handles a pending inline
		// ad reload.
		refreshIfStale();
		adapter.resumeCurrentlyPlayingVideoView();
        adapter.reloadContentPageInlineAd();
    }

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if( adapter != null ) {
			if( isVisibleToUser ) {
				adapter.resumeCurrentlyPlayingVideoView();				
			}
			else {
				adapter.pauseCurrentlyPlayingVideoView();
			}
		}
	}

	/**
	 * Reloads only when the time since the last result is longer than the configured threshold.
	 * For example, with a 300000 ms threshold, a gap of 400000 ms refreshes and a gap of 200000 ms
	 * does nothing.
	 */
	private void refreshIfStale() {
		if( lastRefreshTime > 0 ) {
			long refreshMilliSec = AppConfigManager.getInstance().getAppConfig().getNewsAutoRefreshThresholdMilliSec();
			long diff = System.currentTimeMillis()-lastRefreshTime;
			if( diff > refreshMilliSec ) {
				Log.i(TAG, "Refreshing news automatically after " + diff + " milliseconds");
				refresh();
			}
		}
	}

	/**
	 * Native ads are cleared before the new task starts. The old story rows stay until the first
	 * new result, when onSectionLoaded clears them. The host activity reloads weather only when it
	 * is the news activity type.
	 */
	private void refresh() {
		refreshRequested = true;
		adapter.clearAds();
		new SectionLoadTask(sections).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		FragmentActivity activity = getActivity();
		if( activity instanceof FranklyNewsActivity ) {
			((FranklyNewsActivity)activity).loadWeather(true);
		}
	}

	/**
	 * Any closings update broadcast reloads every section, not only the closings row.
	 */
	private final BroadcastReceiver closingsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	/**
	 * Any weather update broadcast also reloads every section.
	 */
	private final BroadcastReceiver weatherReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	private static String formatDate(long timeMilliSec) {
		// The localized separator is placed in single quotes inside the pattern, so
		// SimpleDateFormat prints it as literal text; a separator of " at " gives the pattern
		// "EEEE, MMM d' at 'h:mm a".
		String AT = App.getContext().getString(StringRes.dateTimeSeparator);
		String format = String.format("EEEE, MMM d'%s'h:mm a", AT);
		SimpleDateFormat sdf = new SimpleDateFormat(format, LocaleUtils.INSTANCE.getLocale());
		String createdString = sdf.format(new Date(timeMilliSec));
		int index = createdString.indexOf(',');
		String amPm = createdString.substring(index, index + 5);
		return createdString.replace(amPm, amPm.toUpperCase());
	}

	/**
	 * The result is used as the skipAds argument. It is false only for a video of type 0 (VOD) in
	 * a known section whose showAds() is true. For example, a VOD clip in an ad-showing section
	 * gives false, while a live clip, or any clip with a null section, gives true.
	 */
	private static boolean canAutoplay(VideoWrapper video, Section section) {
		boolean isVod = (video.getVideoType() == 0);
		if( (isVod == true) && (section != null) ) {
			return (section.showAds()) ? false : true;
		}
		return true;
	}

	/**
	 * addedCount counts closings, severe alert and forecast rows added by this task, and
	 * onPostExecute passes it on as the index where the inline ad row can be put back.
	 */
	private class SectionLoadTask extends BaseSectionLoadTask {

        private int addedCount = 0;

		public SectionLoadTask(List<Section> sections) {
			super(sections);
		}

		@Override
		protected void onPreExecute() {
			long startTime = System.currentTimeMillis();

            // The full-screen progress bar appears only on a load that is not a refresh; during a
            // refresh the swipe layout's own indicator is showing.
            if( !refreshRequested ) {
                progressBar.setVisibility(View.VISIBLE);
            }
		}

		@Override
		protected void onSectionLoaded(Section section, Object result) {
			// Every delivered result updates lastRefreshTime, so staleness is measured from the
			// most recent result, not from when the task started.
			lastRefreshTime = System.currentTimeMillis();
            // Clearing here rather than in refresh() keeps the previous rows on screen until new
            // data has arrived.
            if( refreshRequested ) {
            	refreshRequested = false;
                adapter.clear();
			}
            else {
                progressBar.setVisibility(View.GONE);
            }

			switch( section.layoutType ) {
				case "videoBlock": {
					// From a clips feed only the first clip is shown, and only when it is a
					// VideoItem; an empty list adds no row.
					if (section.video.hasVideoClipsFeed()) {
						List<?> videoClips = (List<?>) result;
						if (videoClips != null && videoClips.size() > 0 && videoClips.get(0) instanceof VideoItem) {
							adapter.addSection(section, videoClips.get(0));
						}
						break;
					}
					// Otherwise the result is the VideoInfo from the live stream service or the
					// stream check, and it takes the section's placeholder image before the row is
					// added.
					VideoInfo videoInfo = (VideoInfo) result;
					videoInfo.setPlaceholderImageUrl(section.video.placeholderImageUrl);
					adapter.addSection(section, videoInfo);
					break;
				}
				// These rows need no fetched data; their views read everything from the section
				// when bound.
				case "contentPageInlineAd":
				case "heroCarousel":
				case "categoryCarousel":
				case "categoryBlock":
					adapter.addSection(section, null);
					break;
				case "itemVerticalList": {
					@SuppressWarnings("unchecked")
					List<ContentItem> items = (List<ContentItem>) result;
					// Every item of a slideshow feed is marked as a slideshow before its rows are
					// created.
					if ((section.hasSlideshowFeed()) && (items != null)) {
						for (ContentItem item : items) {
							item.setIsSlideshow(true);
						}
					}
					if ((items != null) && (items.size() > 0)) {
						adapter.addSection(section, items);
					}
					break;
				}
				case "closingsAlert": {
					// The result is never null here, because doInBackground replaces a null
					// closings result with an empty list.
					if (((List<?>) result).size() > 0) {
						adapter.addSection(section, result);
						addedCount++;
					}
					break;
				}
				case "severeWeatherAlert": {
					@SuppressWarnings("unchecked")
					List<WeatherAlert> alerts = (List<WeatherAlert>) result;

					// Alerts are grouped by category, and each non-empty group becomes its own row
					// in the fixed order warnings, watches, advisories, others. For example, 2
					// advisories followed by 1 warning give a warning row and then an advisory
					// row, and addedCount rises by 2.
					List<WeatherAlert> warnings = new ArrayList<>();
					List<WeatherAlert> watches = new ArrayList<>();
					List<WeatherAlert> advisories = new ArrayList<>();
					List<WeatherAlert> others = new ArrayList<>();

					int size = alerts.size();
					for (int index = 0; index < size; index++) {
						WeatherAlert alert = alerts.get(index);
						switch (alert.getCategory()) {
							case "advisory":
								advisories.add(alert);
								break;
							case "watch":
								watches.add(alert);
								break;
							case "warning":
								warnings.add(alert);
								break;
							default:
								others.add(alert);
								break;
						}
					}
					if (warnings.size() > 0) {
						adapter.addSection(section, warnings);
						addedCount++;
					}
					if (watches.size() > 0) {
						adapter.addSection(section, watches);
						addedCount++;
					}
					if (advisories.size() > 0) {
						adapter.addSection(section, advisories);
						addedCount++;
					}
					if (others.size() > 0) {
						adapter.addSection(section, others);
						addedCount++;
					}
					break;
				}
				case "WeatherDailyForecast": {
					adapter.addSection(section, result);
					addedCount++;
					break;
				}
				default:
					break;
			}
			
			// Stops the swipe indicator when the section of the last queued fetch is delivered,
			// unless that section's title is "default"; onPostExecute stops it in every case.
			if( (lastSection != null) ) {
				if( (!section.title.equals("default")) && section.title.equals(lastSection.title) ) {
					refreshLayout.setRefreshing(false);
				}
			}
		}

		@Override
        protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// After the first task finishes, every later load in the process uses the "refresh"
			// trigger for the inline ad.
			coldLaunch = false;
            // For example, one closings row plus warning and watch rows give 3, so a removed
            // inline ad row is put back at index 3.
            adapter.setInlineAdSectionPosition(addedCount);
            progressBar.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Works in two passes: it first submits every fetch so they can run at the same time, then
	 * blocks on each future in submission order. Rows therefore appear in section order even when
	 * fetches finish out of order. A failing future is logged and only that section is skipped.
	 */
	private abstract class BaseSectionLoadTask extends AsyncTask<Void, Pair<Section, Object>, Void> {
		
		protected final List<Section> 	sections;
		protected Section				lastSection;
		
		protected BaseSectionLoadTask(List<Section> sections) {
			this.sections = sections;
		}
		
		@Override
        protected Void doInBackground(Void... params) {
            List<Pair<Section, Future<?>>> futures = new ArrayList<>();

			// A layoutType not listed here queues nothing, so that section never reaches
			// onSectionLoaded.
			for (Section section : sections) {
				switch (section.layoutType) {
					case "videoBlock": {
						Section.Video video = section.video;
						if (video != null) {
							// A live stream service URL wins over a clips feed, and a clips feed
							// wins over checking whether the plain stream URL is active.
							if (video.hasLiveStreamServiceUrl()) {
								futures.add(Pair.create(section,
										FeedFetcher.submitFetchLiveStream(video.livestreamServiceUrl)));
							}
							else if( video.hasVideoClipsFeed() ) {
								// The clips feed is fetched with a count of 1, which matches the
								// single clip that onSectionLoaded uses.
								if( TextUtils.isEmpty(video.feed.feedUrl) == false ) {
									futures.add(Pair.create(section,
											FeedFetcher.submitFetchFeed(section.uuid, video.feed.feedUrl, 1, 0, true)));
								}
							}
							else {
								futures.add(Pair.create(section,
										FeedFetcher.submitCheckStreamActive(video.streamUrl)));
							}
						}
						break;
					}
					case "itemVerticalList": {
						String feedUrl = section.getFeed().feedUrl;
						String uuid = section.uuid;
						if( (TextUtils.isEmpty(feedUrl) == false) && (TextUtils.isEmpty(uuid) == false) ) {
							int displayCount = section.displayCount;
							// A displayCount of 0 or less skips the section, and so does a missing
							// feed URL or uuid.
							if( displayCount > 0 ) {
								futures.add(Pair.create(section,
										FeedFetcher.submitFetchFeed(uuid, feedUrl, displayCount, 0, true)));
							}
						}
						break;
					}
					case "heroCarousel":
					case "categoryBlock":
					case "categoryCarousel":
						// A null future is queued so that the section is still published in order;
						// the final branch below turns it into an empty list.
						futures.add(Pair.create(section, null));
						break;
					case "closingsAlert":
						futures.add(Pair.create(section, FeedFetcher.submitFetchClosings()));
						break;
					case "severeWeatherAlert": {
						AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
						LatLng location = appConfig.getSelectedLocationSilently();
						String provider = appConfig.weather.getDefaultProviderName();
						futures.add(Pair.create(section, FeedFetcher.submitFetchSevereWeather(location, provider, App.getContext())));
						break;
					}
					case "WeatherDailyForecast": {
						AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
						if( appConfig.weatherEnabled() ) {
							futures.add(Pair.create(section, FeedFetcher.submitFetchWeather()));
						}
						break;
					}
					case "contentPageInlineAd": {
						// The inline ad section is recorded even when no ad is queued for it, so
						// reloadContentPageInlineAd can add its row back later.
						adapter.setInlineAdSection(section);

						Advertising ads = AppConfigManager.getInstance().getAppConfig().advertising;
						if( AppUtils.isAdEnabled(ads) ) {
							Advertising.ContentPageInlineAd inlineAd = ads.contentPageInlineAd;
							// On the first load the ad needs the "cold-launch" trigger; on later
							// loads it needs the "refresh" trigger. Without the right trigger, no
							// row is queued.
							if( coldLaunch ) {
								if( (inlineAd != null) && (inlineAd.triggerEvents.contains("cold-launch")) ) {
									futures.add(Pair.create(section, null));
								}
							}
							else {
								if( (inlineAd != null) && (inlineAd.triggerEvents.contains("refresh")) ) {
									futures.add(Pair.create(section, null));
								}
							}
						}
						break;
					}
				}
			}

			int futureCount = futures.size();
			
			if( futureCount > 0 ) {
				// Remembered before any result is published, so onSectionLoaded can tell when the
				// last expected section arrives.
				lastSection = futures.get(futureCount-1).first;
			}

			for( Pair<Section, Future<?>> pair: futures ) {
				Section section = pair.first;
				try {
                    // Results are read by layoutType; each get() blocks this background thread
                    // until that fetch completes.
                    if (section.layoutType.equals("videoBlock")) {
						VideoInfo videoInfo = null;
	                    if (section.video.hasLiveStreamServiceUrl()) {
	                        videoInfo = (VideoInfo) pair.second.get();
	                    }
	                    else if( section.video.hasVideoClipsFeed() ) {
	                    	@SuppressWarnings("unchecked")
	                    	List<ContentItem> videoClips = (pair.second == null) ? Collections.<ContentItem>emptyList() : (List<ContentItem>) pair.second.get();
	                        publishProgress(Pair.create(section, videoClips));
	                    }
	                    else {
	                        Boolean streamActive = (Boolean) pair.second.get();
	                        // Only an active stream produces a VideoInfo; an inactive one
	                        // publishes nothing, so no row is added.
	                        if (streamActive) {
                                videoInfo = new VideoInfo(section.video.streamUrl, Boolean.FALSE);
	                        }
	                    }
	                    if( videoInfo != null ) {
                            publishProgress(Pair.create(section, videoInfo));
                        }
                    }
                    else if( section.layoutType.equals("closingsAlert") ) {
                    	List<?> closings;
                    	Object result = pair.second.get();
                    	// A null result becomes an empty list, so onSectionLoaded can call size()
                    	// without a null check.
                    	if( result == null ) {
                    		closings = new ArrayList<>();
						}
                    	else {
							closings = (List<?>)result;
						}
						publishProgress(Pair.create(section, closings));
					}
                    else if( section.layoutType.equals("severeWeatherAlert") ) {
                    	List<?> alerts;
                    	// A null alert result also becomes an empty list, which onSectionLoaded
                    	// groups into no rows.
                    	Object result = pair.second.get();
                    	if( result == null ) {
                    		alerts = new ArrayList<>();
						}
                    	else {
							alerts = (List<?>)result;
						}
						publishProgress(Pair.create(section, alerts));
					}
                    else if( section.layoutType.equals("WeatherDailyForecast") ) {
						// A null forecast is not published, so no forecast row is added.
						WeatherReport report = (WeatherReport)pair.second.get();
						if( report != null ) {
							publishProgress(Pair.create(section, report));
						}
					}
                    else {
                        // Covers story lists and the null placeholder futures of the carousel,
                        // category block and inline ad sections.
                        List<?> items = (pair.second == null) ? Collections.emptyList() : (List<?>) pair.second.get();
                        publishProgress(Pair.create(section, items));
                    }
				}
				catch( Exception exception ) {
					Log.e(TAG, "Failed to get stories.", exception);
				}
			}

            return null;
        }

        @SafeVarargs
		@Override
		protected final void onProgressUpdate(Pair<Section, Object>... values) {
			super.onProgressUpdate(values);

			Pair<Section, Object> itemPair = values[0];
			onSectionLoaded(itemPair.first, itemPair.second);
		}
		
		protected abstract void onSectionLoaded(Section section, Object result);
		
	}

	/**
	 * Holds a hero carousel that is itself the row view; binding passes it the whole section.
	 */
	private static class HeroCarouselViewHolder extends RecyclerView.ViewHolder {
		
		public NewsItemHeroCarouselView heroCarousel;

		public HeroCarouselViewHolder(View itemView) {
			super(itemView);

			heroCarousel = (NewsItemHeroCarouselView)itemView;
		}
	}

	/**
	 * Holds a category carousel that is itself the row view; binding passes it the section.
	 */
	private static class CategoryCarouselViewHolder extends RecyclerView.ViewHolder {

		public CategoryCarouselView carousel;

		public CategoryCarouselViewHolder(View itemView) {
			super(itemView);

			carousel = (CategoryCarouselView)itemView;
		}
	}

	/**
	 * Category block tile with a background image, an optional title and an optional title image;
	 * a tap opens the section's destination.
	 */
	private class SectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		
		private Context		context;
		private ImageView	imageView;
		private TextView	titleView;
		private ImageView	thumbView;
		private Section		section;

		public SectionViewHolder(View itemView) {
			super(itemView);
			itemView.setOnClickListener(this);
			
			context = itemView.getContext();
			imageView = itemView.findViewById(ViewIds.backgroundImage);
			thumbView = itemView.findViewById(ViewIds.titleImage);
			titleView = itemView.findViewById(ViewIds.titleText);
		}
		
		@Override
		public void onClick(View view) {
			// A valid route wins. Without one, weather sections go to "/weather", "newsItemList"
			// opens the section screen, and anything else opens the feed URL in the internal
			// browser or as a link. A section with no feed does nothing on tap.
			if( section.hasValidRoute() ) {
				Navigator.INSTANCE.navigate(view.getContext(), section.route, section);
			}
			else {
				if (section.isWeather()) {
					String route = "/weather";
					Navigator.INSTANCE.navigate(view.getContext(), route, section);
				} else if( section.targetDisplay.equalsIgnoreCase("newsItemList") ) {
					Activity activity = (Activity)view.getContext();
					Intent intent = SectionActivity.newIntent(activity, section);
					activity.startActivity(intent);
				}
				else {
					Section.Feed feed = section.getFeed();
					if( feed != null ) {
						if( section.targetDisplay.equalsIgnoreCase("internalBrowser") ) {
							startActivity(WebActivity.newInstance(getActivity(), section.title, feed.feedUrl, !section.showAds()));
						}
						else {
							startActivity(LinkActivity.newInstance(getActivity(), section.title, feed.feedUrl));
						}
					}
				}
			}
		}
		
		public void setSection(Section section) {
			this.section = section;
			
			if( section.hasTitle() ) {
				titleView.setText(StringUtils.toDisplayText(section.title));
				titleView.setVisibility(View.VISIBLE);
			}
			else {
				titleView.setVisibility(View.GONE);
			}
	
			// A target height of 0 makes Picasso keep the image's aspect ratio at full screen
			// width.
			int screenWidth = ViewUtils.getDisplayWidth();

			String imageUrl = section.backgroundImageUrl;
            if( TextUtils.isEmpty(imageUrl) == false ) {
            	picasso
            	.load(imageUrl)
                .resize(screenWidth, 0)
                .into(imageView, new Callback() {
					@Override
					public void onSuccess() {
						// Reads the section from the holder when the image arrives, since the
						// holder may have been rebound to another section while the image loaded.
						Section current = SectionViewHolder.this.section;
						if( (current.hasTitle()) && (!current.hideTitleOnImage) ) {
							titleView.setVisibility(View.VISIBLE);
						}
						else {
							titleView.setVisibility(View.GONE);
						}
					}

					@Override
					public void onError(Exception e) {

					}
				});
            }
            else {
                // Without a background image, any earlier image is cleared and the primary colour
                // shows instead.
                imageView.setImageResource(0);
                ColorUtils.setBackgroundToPrimaryColor(imageView);
            }
            
            // The title image is 70% of the screen width capped by a dimension resource, and its
            // height is 30% of that width. For example, a 1080 px screen with a 600 px cap gives
            // min(756, 600) = 600 by 180.
            int width = Math.min((int) (screenWidth * 0.7), context.getResources().getDimensionPixelSize(DimenIds.titleImageMaxWidth));
            int height = (int) (width * 0.30);

            LinearLayout.LayoutParams thumbViewParams = new LinearLayout.LayoutParams(width, height);
            thumbViewParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            thumbView.setLayoutParams(thumbViewParams);

            imageUrl = section.titleImageUrl;
            if( TextUtils.isEmpty(imageUrl) == false ) {
            	picasso
            	.load(imageUrl)
                .resize(width, height)
                .into(thumbView);
                thumbView.setVisibility(View.VISIBLE);
            }
            else {
                thumbView.setVisibility(View.GONE);
            }
		}
		
	}

	/**
	 * Video block row; it tags the player and its container with the clip and section so the
	 * attach listener and resumeCurrentlyPlayingVideoView can read them back.
	 */
	private static class VideoViewHolder extends RecyclerView.ViewHolder {
		private FranklyVideoView player;
		private FrameLayout container;

		VideoViewHolder(View itemView) {
			super(itemView);
			container = itemView.findViewById(ViewIds.videoContainer);
			ColorUtils.setBackgroundToPrimaryColor(container);
			player = itemView.findViewById(ViewIds.videoView);
		}

		FranklyVideoView getVideoView() {
			return player;
		}

		public void setVideoClip(VideoItem videoItem, MultiLayoutStoryListFragment fragment, Section section) {
			VideoWrapper videoClip = new VideoWrapper(videoItem);
			boolean isVod = (videoClip.getVideoType() == 0);

			boolean skipAds = canAutoplay(videoClip, section);
			String adTarget = null;
			if( section != null ) {
				adTarget = AdornUtils.getAdTarget(section);
			}

			// Type 0 clips are treated as VOD, and the same skipAds rule as canAutoplay applies.
			player.initialize(videoClip, section, 0, isVod, true, skipAds, "video_block", adTarget);
			player.enableFullscreenButtonVideoActivity(fragment);
			player.setTag(videoItem);
			// The section goes under the ViewIds.videoView key so it can sit next to the VideoItem
			// held in the plain tag.
			player.setTag(ViewIds.videoView, section);
			container.setTag(videoItem);
			container.setTag(ViewIds.videoView, section);
		}
	}

	/**
	 * Closings summary row showing how many closings there are, the organization names and when
	 * the data was last updated; a tap opens the full closings screen for the section.
	 */
	private static final class ClosingsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private Context context;
		private LinearLayout container;
		private CustomTextView titleView;
		private CustomTextView countView;
		private CustomTextView detailView;
		private CustomTextView timeView;
		private Section section;

		ClosingsViewHolder(View itemView) {
			super(itemView);

			this.context = itemView.getContext();
			container = itemView.findViewById(ViewIds.alertContainer);
			titleView = itemView.findViewById(ViewIds.titleText);
			countView = itemView.findViewById(ViewIds.countText);
			detailView = itemView.findViewById(ViewIds.detailText);
			timeView = itemView.findViewById(ViewIds.timeText);
			itemView.setOnClickListener(this);
		}

		/**
		 * Joins organization names with ", " and adds no separator after the last one: three
		 * closings for A, B and C give "A, B, C", and an empty list gives "".
		 */
		private String joinTitles(ArrayList<ClosingsResponse.Closing> alerts) {
			StringBuilder titles = new StringBuilder();
			for( Iterator<ClosingsResponse.Closing> i = alerts.iterator(); i.hasNext(); ) {
				ClosingsResponse.Closing alert = i.next();
				titles.append(alert.organization.name);
				if( i.hasNext() ) {
					titles.append(", ");
				}
			}
			return titles.toString();
		}
		
		private void bind(Section section, ArrayList<ClosingsResponse.Closing> alerts) {
			this.section = section;
			ColorUtils.setBackgroundColor(container, section.highlightColorValue);
			titleView.setText(context.getResources().getString(StringRes.closingsTitle));
			// The timestamp uses the section's own colour when it has one, and white otherwise.
			if( section.timestampColorValue != null ) {
                timeView.setTextColor(section.timestampColorValue);
            }
            else {
                timeView.setTextColor(Color.WHITE);
            }
			countView.setText(String.valueOf(alerts.size()));
			String titles = joinTitles(alerts);
			detailView.setText(titles);
			// A missing preference reads as 0.
			long createdMilliSec = Prefs.getPref("timestamp_closings_updated", (long)0);
			String msg = context.getResources().getString(StringRes.closingsUpdated, formatDate(createdMilliSec));
			timeView.setText(msg);
		}

		@Override
		public void onClick(View view) {
			Activity activity = (Activity)view.getContext();
			Intent intent = ClosingActivity.newIntent(activity, section);
			activity.startActivity(intent);
		}
	}

	/**
	 * Severe weather summary row for one category group; its colours and title come from that
	 * category, and a tap opens the alert screen for the selected location.
	 */
	private static final class SevereAlertViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private Context context;
		private LinearLayout container;
		private CustomTextView titleView;
		private CustomTextView countView;
		private CustomTextView detailView;
		private CustomTextView timeView;
		private String category;

		SevereAlertViewHolder(View itemView) {
			super(itemView);

			this.context = itemView.getContext();
			container = itemView.findViewById(ViewIds.alertContainer);
			titleView = itemView.findViewById(ViewIds.titleText);
			countView = itemView.findViewById(ViewIds.countText);
			detailView = itemView.findViewById(ViewIds.detailText);
			timeView = itemView.findViewById(ViewIds.timeText);
			titleView.setTextColor(Color.WHITE);
			countView.setTextColor(Color.WHITE);
			detailView.setTextColor(Color.WHITE);
			timeView.setTextColor(Color.WHITE);
			itemView.setOnClickListener(this);
		}

		/**
		 * Unknown categories fall back to the generic alert title.
		 */
		private String getCategoryTitle(String category) {
			String header;
			switch( category ) {
				case "advisory":
					header = context.getResources().getString(StringRes.weatherAdvisoryTitle);
					break;
				case "warning":
					header = context.getResources().getString(StringRes.weatherWarningTitle);
					break;
				case "watch":
					header = context.getResources().getString(StringRes.weatherWatchTitle);
					break;
				default:
					header = context.getResources().getString(StringRes.weatherAlertTitle);
					break;
			}
			return header;
		}

		/**
		 * Unknown categories use the advisory colour, while getCategoryTitle gives them the
		 * generic title.
		 */
		private Integer getBackgroundColor(String category) {
			WeatherConfig weatherConfig = AppConfigManager.getInstance().getAppConfig().weather;
			Integer backgroundColor;
			switch( category ) {
				case "warning":
					backgroundColor = weatherConfig.warningColor;
					break;
				case "watch":
					backgroundColor = weatherConfig.watchColor;
					break;
				case "advisory":
				default:					
					backgroundColor = weatherConfig.advisoryColor;
					break;
			}
			return backgroundColor;
		}

		/**
		 * Category, headline and county come from the first alert, and the count covers the whole
		 * list. The groups built in onSectionLoaded hold a single category, except the "others"
		 * group, which may mix categories.
		 */
		private void bind(List<WeatherAlert> alerts) {
			WeatherAlert alert = alerts.get(0);
			category = alert.getCategory();
			ColorUtils.setBackgroundColor(container, getBackgroundColor(category));
			titleView.setText(getCategoryTitle(category));
			countView.setText(String.valueOf(alerts.size()));

			String detail = context.getString(
				StringRes.weatherAlertDetail,
				alert.getHeadline(),
				alert.getCountyName(),
				alert.getCountySuffix());

			detailView.setText(detail);
			long createdMilliSec = Prefs.getPref("timestamp_closings_updated", (long)0);
			String msg = context.getResources().getString(StringRes.weatherAlertUpdated, formatDate(createdMilliSec));
			timeView.setText(msg);
		}

		@Override
		public void onClick(View view) {
			LatLng location = AppConfigManager.getInstance().getAppConfig().getSelectedLocationSilently();
			// Builds "latitude,longitude" from the selected location, for example 40.7 and -74.0
			// give "40.7,-74.0".
			String latLng = String.valueOf(location.latitude).concat(",").concat(String.valueOf(location.longitude));
			Intent intent = SevereWeatherAlertActivity.newInstance(context, latLng, category);
			context.startActivity(intent);
		}
	}

	/**
	 * Inline ad row whose root view is the ad container.
	 */
	private static final class AdViewHolder extends RecyclerView.ViewHolder {

		private FrameLayout	container;
		private AdView	adView;
		private boolean		adLoaded;
		
		AdViewHolder(View itemView) {
			super(itemView);
			
			container = (FrameLayout)itemView;
		}

		void loadAd(Section section) {
			// An ad is created and loaded at most once per holder, so rebinding the same holder
			// does not request a new ad.
			if( !adLoaded ) {
				adLoaded = true;
				
				String target = null;
				Advertising.AdTarget adTarget = section.getAdTarget();
				if( adTarget != null ) {
					target = adTarget.target;
				}
				// The ad size comes from the section's configured ad unit width and height.
				AdSize adSize = new AdSize(section.adUnitSize.width, section.adUnitSize.height);
				adView = AdFactory.createAdView(container.getContext(), target, true, adSize);
				adView.load(container);
			}
		}

		public void reload() {
			// Reloads only while the container is visible.
			if( container.getVisibility() == View.VISIBLE ) {
                adView.reload();
            }
        }
	}
	
	/**
	 * Flattens sections into one list of typed rows: codes 0 to 10 are this feed's layouts, and
	 * 100 is a native ad slot that the base adapter creates and binds. It also acts as the manager
	 * that decides which inline video view is the current player.
	 */
	private class StoryAdapter extends NativeAdEnabledAdapter implements FranklyVideoView.PlayerManager {

		private List<StoryItem>	items = new ArrayList<>();
		/**
		 * Rows added since the last native ad slot; addInlineAdIfDue compares it with the base
		 * adapter's adInterval.
		 */
		private int sinceLastAd = 0;
		
		private Context			context;
        private LayoutInflater 	inflater;
		private MultiLayoutStoryListFragment fragment;

		private Section			inlineAdSection;
		/**
		 * Saved playback positions keyed by video URL, filled on pause and from onActivityResult,
		 * and read on resume.
		 */
		public HashMap<String, Long> timestamps = new HashMap<>();
		private FranklyVideoView currentVideoView;
		/**
		 * Number of video rows currently attached to the window, kept by the attach listener.
		 */
		private int videoAttachCount = 0;

		/**
		 * The last inline ad holder bound; it stays null until an ad row is bound.
		 */
		private AdViewHolder adHolder;
		/**
		 * Index where a removed inline ad row can be put back; -1 until a load task finishes.
		 */
		private int inlineAdPosition = -1;

		public StoryAdapter(Context context, MultiLayoutStoryListFragment fragment) {
			super(context);
			
			this.context = context;
			this.fragment = fragment;
			inflater = LayoutInflater.from(context);
			
			// The native ad interval is set only when ads are enabled and a native ad config
			// exists; otherwise the base adapter's own value stays.
			Advertising ads = AppConfigManager.getInstance().getAppConfig().advertising;
			if( AppUtils.isAdEnabled(ads) ) {
				Advertising.NativeAd2 nativeAd = ads.nativeAd;
				if( nativeAd != null ) {
					setAdInterval(nativeAd.frequencyIndex);
				}
			}
		}
		
		/**
		 * Appends the section's rows, then reports them as one inserted range. For example, a
		 * story list with 3 stories and an interval of 2 gives header, rich, compact, ad, compact:
		 * 5 rows inserted, with sinceLastAd left at 1.
		 */
		public void addSection(Section section, Object value) {
			int size = items.size();
			
			switch( section.layoutType ) {
				case "heroCarousel":
					items.add(new StoryItem(0, section, null));
					++sinceLastAd;
					break;
				case "categoryCarousel":
					items.add(new StoryItem(1, section, null));
					++sinceLastAd;
					break;
				case "categoryBlock":
					items.add(new StoryItem(2, section, null));
					++sinceLastAd;
					break;
				case "itemVerticalList": {
					items.add(new StoryItem(3, section, null));

					@SuppressWarnings("unchecked")
					List<ContentItem> stories = (List<ContentItem>)value;

					// Only the first story of a list gets the rich layout; every later one is
					// compact.
					int i = 0;
					for (ContentItem story : stories) {
						if (i == 0) {
							items.add(new StoryItem(4, section, story));
							++sinceLastAd;
							++i;
						} else {
							items.add(new StoryItem(5, section, story));
							++sinceLastAd;
						}
						// Checked after each story, so an ad slot can fall in the middle of a long
						// list.
						addInlineAdIfDue(section);
					}
					break;
				}
				case "videoBlock":
					items.add(new StoryItem(6, section, value));
					++sinceLastAd;
					break;
				case "closingsAlert":
					items.add(new StoryItem(7, section, value));
					++sinceLastAd;
					break;
				case "severeWeatherAlert":
					items.add(new StoryItem(8, section, value));
					++sinceLastAd;
					break;
				case "contentPageInlineAd":
					items.add(new StoryItem(9, section, value));
					++sinceLastAd;
					break;
				case "WeatherDailyForecast": {
					items.add(new StoryItem(10, section, value));
					++sinceLastAd;
					break;
				}
			}

			// Checked once more after every section, so single-row sections also count toward the
			// interval.
			addInlineAdIfDue(section);

			notifyItemRangeInserted(size, items.size()-size);
		}

		// inserts a native ad slot once adInterval items have been added since the last one
		private void addInlineAdIfDue(Section section) {
			// Uses equality, so a slot is inserted exactly when the count reaches the interval,
			// and the count then starts again from 0.
			if (sinceLastAd == adInterval) {
				sinceLastAd = 0;

				items.add(new StoryItem(100, section, null));
			}
		}

		public void clear() {
			int size = items.size();
			items.clear();
			// Resetting the counter makes ad spacing start again from the top of the new content.
			sinceLastAd = 0;
			notifyItemRangeRemoved(0, size);
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public int getItemViewType(int position) {
			// Negative positions return -1 instead of indexing the list.
			int type = -1;
			if (position >= 0) {
				StoryItem item = items.get(position);
				type = item.type;
			}
			return type;
		}

		@Override
		public void notifyPlayersWhichCurrentlyPlaying(FranklyVideoView playingVideoView) {
			setCurrentlyPlayingVideoView(playingVideoView);
		}

		/**
		 * Also makes this adapter the player manager for the view, so its play events go through
		 * setCurrentlyPlayingVideoView.
		 */
		public void notifyVideoAttached(FranklyVideoView videoView) {
			videoView.setPlayerManager(this);
			++videoAttachCount;
		}

		public void notifyVideoDetached() {
			--videoAttachCount;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			StoryItem storyItem = items.get(position);
			Section section = storyItem.section;

			switch( holder.getItemViewType() ) {
				case 0:
					HeroCarouselViewHolder heroHolder = (HeroCarouselViewHolder)holder;
					heroHolder.heroCarousel.setNewItems(section);
					break;
				case 1:
					CategoryCarouselViewHolder carouseHolder = (CategoryCarouselViewHolder)holder;
					carouseHolder.carousel.setSections(section);
					break;
				case 2:
					SectionViewHolder sectionHolder = (SectionViewHolder)holder;
					sectionHolder.setSection(section);
					break;
				case 3:
					// Type 3 uses the news feed package's SectionViewHolder as a header, not this
					// fragment's inner SectionViewHolder.
					news.feed.adapter.SectionViewHolder headerHolder = (news.feed.adapter.SectionViewHolder)holder;
					headerHolder.setSection(section);
					break;
				case 4:
					RichNewsViewHolder richHolder = (RichNewsViewHolder)holder;
					ContentItem newsItem = (ContentItem)storyItem.item;
					richHolder.setNewsItem(section, newsItem);
					break;
				case 5:
					CompactNewsViewHolder compactHolder = (CompactNewsViewHolder)holder;
					newsItem = (ContentItem)storyItem.item;
					compactHolder.setNewsItem(section, newsItem);
					break;
				case 6: {
					VideoViewHolder videoHolder = (VideoViewHolder) holder;
					VideoItem videoItem = (VideoItem) storyItem.item;
					videoHolder.setVideoClip(videoItem, fragment, section);
					break;
				}
				case 7: {
					ClosingsViewHolder closingsHolder = (ClosingsViewHolder)holder;
					@SuppressWarnings("unchecked")
					ArrayList<ClosingsResponse.Closing> alerts = (ArrayList<ClosingsResponse.Closing>)storyItem.item;
					closingsHolder.bind(section, alerts);
					break;
				}
				case 8: {
					SevereAlertViewHolder severeAlertHolder = (SevereAlertViewHolder)holder;
					@SuppressWarnings("unchecked")
					List<WeatherAlert> alerts = (List<WeatherAlert>)storyItem.item;
					severeAlertHolder.bind(alerts);
					break;
				}
				case 9: {
					// Remembered so reloadContentPageInlineAd can reload this ad later without
					// rebinding.
					adHolder = (AdViewHolder)holder;
					adHolder.loadAd(section);
					break;
				}
				case 10: {
					WeatherForecastViewHolder forecastHolder = (WeatherForecastViewHolder)holder;
					WeatherReport report = (WeatherReport)storyItem.item;
					AppConfig appConfig = AppConfigManager.getInstance().getAppConfig();
					// The number of days shown is capped by forecastDayLimit, and the primary
					// background colour is passed as the brand colour.
					forecastHolder.setWeatherForecast(section, report, appConfig.weather.isFahrenheit(), forecastDayLimit(report.getDailyForecasts().size()), ColorUtils.getPrimaryBackgroundColor());
					break;
				}
				case 100: {
					super.onBindViewHolder(holder, position);

					// Uses the section's background colour if set, otherwise the breaking news
					// colour for breaking news, otherwise -1. The title colour is the default text
					// colour except for breaking news, which gets -1.
					Integer backgroundColorValue = section.backgroundColorValue;
					if( backgroundColorValue == null ) {
						backgroundColorValue = section.isBreakingNews() ? NewsItemUtils.BREAKING_NEWS_COLOR : -1;
					}
					int titleColorValue = !section.isBreakingNews() ? NewsItemUtils.DEFAULT_TEXT_COLOR : -1;
					super.applyColors(holder, titleColorValue, backgroundColorValue);
					break;
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder = null;

			View view;
			switch( viewType ) {
				case 0:
					NewsItemHeroCarouselView heroCarousel = new NewsItemHeroCarouselView(context);
					holder = new HeroCarouselViewHolder(heroCarousel);
					break;
				case 1:
					CategoryCarouselView categoryCarousel = new CategoryCarouselView(context);
					holder = new CategoryCarouselViewHolder(categoryCarousel);
					break;
				case 2:
					view = inflater.inflate(LayoutRes.itemCategoryBlock, parent, false);
					holder = new SectionViewHolder(view);
					break;
				case 3:
					view = inflater.inflate(LayoutRes.itemSectionHeader, parent, false);
					holder = new news.feed.adapter.SectionViewHolder(view);
					break;
				case 4:
					view = inflater.inflate(LayoutRes.itemNewsRich, parent, false);
					holder = new RichNewsViewHolder(view, parent);
					break;
				case 5:
					view = inflater.inflate(LayoutRes.itemNewsCompact, parent, false);
					holder = new CompactNewsViewHolder(view);
					break;
				case 6: {
					view = inflater.inflate(LayoutRes.itemVideoBlock, parent, false);
					holder = new VideoViewHolder(view);
					VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
					FranklyVideoView videoView = videoViewHolder.getVideoView();
					// The player manager is set when the holder is created, as well as again when
					// a video row attaches.
					videoView.setPlayerManager(this);
					break;
				}
				case 7: {
					view = inflater.inflate(LayoutRes.itemAlertBlock, parent, false);
					holder = new ClosingsViewHolder(view);
					break;
				}
				case 8: {
					view = inflater.inflate(LayoutRes.itemAlertBlock, parent, false);
					holder = new SevereAlertViewHolder(view);
					break;
				}
				case 9: {
					view = inflater.inflate(LayoutRes.itemInlineAd, parent, false);
					holder = new AdViewHolder(view);
					break;
				}
				case 10: {
					// The forecast block is created with the fragment's context, not the adapter's
					// stored one.
					DailyForecastBlock forecast = new DailyForecastBlock(MultiLayoutStoryListFragment.this.getContext());
					holder = new WeatherForecastViewHolder(forecast);
					break;
				}
				case 100:
					holder = super.onCreateViewHolder(parent, viewType);
					break;
            }

			return holder;
		}

		@Override
		public void pauseCurrentlyPlayingVideoView() {
			if (currentVideoView != null) {
				if (currentVideoView.shouldSaveTimestamp()) {
					VideoTimestamp time = currentVideoView.getTimestamp();
					timestamps.put(time.videoUrl, time.position);
				}
				currentVideoView.release();
			}
		}

        /**
         * Runs only once per raised flag. If an ad holder was already bound, it reloads only when
         * "foreground" is among the trigger events. If none was bound, the ad row is inserted at
         * inlineAdPosition when that position is known.
         */
        public void reloadContentPageInlineAd() {
            if( reloadContentInlineAdPending ) {
            	reloadContentInlineAdPending = false;

                if( inlineAdSection != null ) {
                    if( adHolder != null ) {
                    	// adHolder may be out of view, so just notify it to reload

						Advertising ads = AppConfigManager.getInstance().getAppConfig().advertising;
						Advertising.ContentPageInlineAd inlineAd = ads.contentPageInlineAd;
						if( inlineAd != null ) {
							if (inlineAd.triggerEvents.contains("foreground")) {
								adHolder.reload();
							}
						}
                    }
                    else {
                    	// need to add adHolder back into the view, so insert the item, and notify associated position
                    	
						if( inlineAdPosition != -1 ) {
							// The row is inserted with a null item; binding only needs the section
							// to load the ad.
							items.add(inlineAdPosition, new StoryItem(9, inlineAdSection, null));
							notifyItemInserted(inlineAdPosition);
						}
                    }
                }
            }
        }

		@Override
		public void removeTimestamp(String url) {
			timestamps.remove(url);
		}

		@Override
		public void resumeCurrentlyPlayingVideoView() {
			// Restarts the current view from its saved position when one exists for its URL,
			// marking the clip as resumed. It uses the same skipAds rule and ad target as the
			// attach listener.
			if (currentVideoView != null) {

				VideoItem videoItem = (VideoItem)currentVideoView.getTag();
				VideoWrapper videoClip = new VideoWrapper(videoItem);

				if (timestamps.containsKey(videoClip.getVideoUrl())) {
					videoClip.setStartTime(timestamps.get(videoClip.getVideoUrl()));
					videoClip.setResume(true);
				}

				Section section = (Section)currentVideoView.getTag(ViewIds.videoView);
				boolean skipAds = canAutoplay(videoClip, section);
				String adTarget = null;
				if( section != null ) {
					adTarget = AdornUtils.getAdTarget(section);
				}

				currentVideoView.resume(videoClip, 0, true, true, skipAds, adTarget);
				// The fullscreen button is enabled again after each resume.
				currentVideoView.enableFullscreenButtonVideoActivity(fragment);
			}
		}

		/**
		 * The limit comes from the selected location's dailyForecastCount if positive, else from
		 * the daily forecast block's dayCount if positive, else 10, and the result is
		 * min(forecastCount, limit). For example, 14 forecasts with a location count of 0 and a
		 * block count of 7 give 7, while 5 forecasts with a limit of 10 give 5.
		 */
		private int forecastDayLimit(int forecastCount) {
			int dayCount;
			WeatherConfig weatherConfig = AppConfigManager.getInstance().getAppConfig().weather;
			ConditionsLocation selectedLocation = AppConfigManager.getInstance().getAppConfig().getSelectedLocation();
			if( (selectedLocation == null) || ((dayCount = selectedLocation.dailyForecastCount) <= 0) ) {
				WeatherConfig.WeatherBlock dailyBlock = weatherConfig.getDailyForecastBlock();
				if( dailyBlock != null ) {
					dayCount = dailyBlock.dayCount;
					if (dayCount <= 0) {
						dayCount = 10;
					}
				}
				else {
					dayCount = 10;
				}
			}
			if( forecastCount >= dayCount ) {
				forecastCount = dayCount;
			}
			return forecastCount;
		}

		@Override
		public void setCurrentlyPlayingVideoView(FranklyVideoView videoView) {
			boolean shouldResume = false;
			if (currentVideoView != null && currentVideoView != videoView) {
				pauseCurrentlyPlayingVideoView();
				shouldResume = true;
			}
			currentVideoView = videoView;
			if ((shouldResume)){
				resumeCurrentlyPlayingVideoView();
			}
		}

		/**
		 * One row of the list: its view type code, the section it came from, and the row data (a
		 * story, clip, alert list, report or null).
		 */
		private class StoryItem {
			public int 		type;
			public Section 	section;
			public Object	item;

			public StoryItem(int type, Section section, Object item) {
				this.type = type;
				this.section = section;
				this.item = item;
			}
		}

		public void setInlineAdSection(Section section) {
			this.inlineAdSection = section;
		}

		/**
		 * Called from onPostExecute with that task's count of closings, alert and forecast rows.
		 */
		public void setInlineAdSectionPosition(int startingPosition) {
			this.inlineAdPosition = startingPosition;
		}

	}

	/**
	 * Forecast row whose root view is the daily forecast block, which draws all of the forecast
	 * itself.
	 */
	private static final class WeatherForecastViewHolder extends RecyclerView.ViewHolder {

		public WeatherForecastViewHolder(View forecast) {
			super(forecast);
		}

		public void setWeatherForecast(final Section section, final WeatherReport report, boolean fahrenheit, int dayCount, int brandColor) {
			DailyForecastBlock forecastBlock = (DailyForecastBlock)itemView;
			forecastBlock.setWeatherForecast(section, report, fahrenheit, dayCount, brandColor);
		}
	}

}
