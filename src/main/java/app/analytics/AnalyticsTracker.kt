/*
 * Sends app analytics to Firebase Analytics as named events, screen views and user properties,
 * with initialization and event dispatch run on one single-thread scheduled executor. Most public
 * track methods set Firebase user properties at once on the caller's thread, then build an
 * AnalyticsEvent and pass it to track, which queues sendEvent on the executor only if initialized
 * is already true. Screen-view methods instead call sendScreenView, which runs on the caller's
 * thread and returns early before initialization. initialize must be called first: it queues
 * initGoogleAnalytics, a UserIdFetcher and setUserProperties in that order. The user id that
 * UserIdFetcher finds is kept in sourceId and attached by the open and tap methods.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.sydania.news.App
import com.sydania.news.model.config.Customer
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.firebase.analytics.FirebaseAnalytics
import app.config.AppConfigManager
import app.account.User
import app.res.StringRes
import app.user.UserManager
import app.util.AppUtils
import app.util.DateUtils
import java.io.IOException
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

object AnalyticsTracker {
    /**
     * Exposes the singleton as a static field, so Java callers can write AnalyticsTracker.instance
     * instead of going through INSTANCE.
     */
    @JvmField
    val instance: AnalyticsTracker = this
    /**
     * One thread runs every queued task in submission order, so initialization tasks finish before
     * any event queued after them; UserIdFetcher also reschedules its retries here.
     */
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    /**
     * Taken from App.getContext() when the object is first loaded, so that must already return a
     * usable context by then.
     */
    private val context: Context = App.getContext()
    /**
     * Looked up by TrackerKind in setUserProperties to read a client id; the lookup yields null
     * when no tracker is stored under the key.
     */
    private val trackers: HashMap<TrackerKind, Tracker> = HashMap()
    /**
     * Replayed onto Firebase as user properties before every event and screen view, so each entry
     * is re-applied at send time.
     */
    private val userProperties: HashMap<String, String> = HashMap()
    /**
     * Created eagerly so the track methods can set user properties even before initialize runs;
     * initGoogleAnalytics assigns it again.
     */
    private var googleAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)
    /**
     * Volatile because initGoogleAnalytics writes it on the executor thread while track and
     * sendScreenView read it on caller threads.
     */
    @Volatile
    private var initialized = false
    /**
     * Stays null until UserIdFetcher finds a user; while it is null, the open and tap methods skip
     * setting FA_6.
     */
    private var sourceId: String? = null

    /**
     * The ad type becomes the event label. Like every event sent through track, it is dropped
     * without being queued if initialization has not finished.
     */
    fun trackAdvertisementOpen(adType: String) {
        track(
            AnalyticsEvent(
                "advertisement",
                "open_advertisement",
                adType
            )
        )
    }

    fun trackAdvertisementView(adType: String) {
        track(
            AnalyticsEvent(
                "advertisement",
                "view_advertisement",
                adType
            )
        )
    }

    /**
     * The boolean chooses the label: true gives "yes", false gives "no".
     */
    fun trackClosingBannerAlertsSubscribe(eventAction: Boolean) {
        val customDimensions = HashMap<Int, String>()
        // The user property is set right away on the caller's thread, even when track then drops
        // the event because initialization has not finished.
        googleAnalytics.setUserProperty("FA_23", "android")
        track(
            AnalyticsEvent(
                "closings_banner_alerts",
                "subscribe",
                if (eventAction) "yes" else "no",
                customDimensions = customDimensions,
            )
        )
    }

    fun trackClosingNotificationsSubscribe(eventAction: Boolean) {
        val customDimensions = HashMap<Int, String>()
        googleAnalytics.setUserProperty("FA_23", "android")
        track(
            AnalyticsEvent(
                "closings_notifications",
                "subscribe",
                if (eventAction) "yes" else "no",
                customDimensions = customDimensions,
            )
        )
    }

    /**
     * The action is the step name with a number prefix chosen by its value: "closings" gives
     * "2_closings", "success" gives "3_success", and any other name, such as "location", gives
     * "0_location".
     */
    fun trackFtueStepComplete(stepName: String, statusType: String) {
        val customDimensions = HashMap<Int, String>()
        googleAnalytics.setUserProperty("FA_23", "android")
        track(
            AnalyticsEvent(
                "first_time_user_experience",
                String.format(
                    "%d_%s",
                    when (stepName) {
                        "success" -> 3
                        "closings" -> 2
                        else -> 0
                    },
                    stepName
                ),
                statusType,
                customDimensions = customDimensions
            )
        )
    }

    fun trackFullScreenFeedSlideshowBack() {
        val customDimensions = HashMap<Int, String>()
        googleAnalytics.setUserProperty("FA_23", "android")
        track(
            AnalyticsEvent(
                "slideshow",
                "slideshow_back",
                customDimensions = customDimensions,
            )
        )
    }

    fun trackFullScreenFeedSlideshowNext() {
        val customDimensions = HashMap<Int, String>()
        googleAnalytics.setUserProperty("FA_23", "android")
        track(
            AnalyticsEvent(
                "slideshow",
                "slideshow_next",
                customDimensions = customDimensions,
            )
        )
    }

    fun trackFullScreenHeroSlideshowBack() {
        val customDimensions = HashMap<Int, String>()
        googleAnalytics.setUserProperty("FA_23", "android")
        track(
            AnalyticsEvent(
                "hero_slideshow",
                "hero_slideshow_gallery_back",
                customDimensions = customDimensions,
            )
        )
    }

    fun trackFullScreenHeroSlideshowNext() {
        val customDimensions = HashMap<Int, String>()
        googleAnalytics.setUserProperty("FA_23", "android")
        track(
            AnalyticsEvent(
                "hero_slideshow",
                "hero_slideshow_gallery_next",
                customDimensions = customDimensions,
            )
        )
    }

    fun trackFullScreenWidgetSlideshowBack() {
        val customDimensions = HashMap<Int, String>()
        googleAnalytics.setUserProperty("FA_23", "android")
        track(
            AnalyticsEvent(
                "widget_slideshow",
                "widget_slideshow_gallery_back",
                customDimensions = customDimensions,
            )
        )
    }

    fun trackFullScreenWidgetSlideshowNext() {
        val customDimensions = HashMap<Int, String>()
        googleAnalytics.setUserProperty("FA_23", "android")
        track(
            AnalyticsEvent(
                "widget_slideshow",
                "widget_slideshow_gallery_next",
                customDimensions = customDimensions,
            )
        )
    }

    /**
     * entryMethod is stored as FA_21 before the event is queued, so later events carry it too
     * until something overwrites it.
     */
    fun trackHeroSlideshowBack(entryMethod: String) {
        val customDimensions = HashMap<Int, String>()
        googleAnalytics.setUserProperty("FA_21", entryMethod)
        googleAnalytics.setUserProperty("FA_23", "android")
        track(
            AnalyticsEvent(
                "hero_slideshow",
                "hero_slideshow_back",
                customDimensions = customDimensions,
            )
        )
    }

    fun trackHeroSlideshowNext(entryMethod: String) {
        val customDimensions = HashMap<Int, String>()
        googleAnalytics.setUserProperty("FA_21", entryMethod)
        googleAnalytics.setUserProperty("FA_23", "android")
        track(
            AnalyticsEvent(
                "hero_slideshow",
                "hero_slideshow_next",
                customDimensions = customDimensions,
            )
        )
    }

    /**
     * Sets the content properties on the calling thread and then queues the tap event with the
     * slideshow title as its label.
     */
    fun trackHeroSlideshowTap(
        slideshowTitle: String,
        sectionTitle: String,
        slideshowId: String,
        customDimension5: String?
    ) {
        val customDimensions = HashMap<Int, String>()
        val customMetrics = HashMap<Int, Double>()
        // FA_6 is only written once UserIdFetcher has stored a source id; until then any earlier
        // FA_6 value stays in place.
        sourceId?.let { googleAnalytics.setUserProperty("FA_6", it) }
        googleAnalytics.setUserProperty("FA_16", slideshowId)
        googleAnalytics.setUserProperty("FA_22", sectionTitle)
        // A null customDimension5 is recorded as "unknown" rather than being skipped.
        googleAnalytics.setUserProperty("FA_26", customDimension5 ?: "unknown")
        track(
            AnalyticsEvent(
                "hero_slideshow",
                "hero_slideshow_tap",
                slideshowTitle,
                customDimensions = customDimensions,
                customMetrics = customMetrics
            )
        )
    }

    fun trackLiveFeedFullscreen() {
        val customDimensions = HashMap<Int, String>()
        googleAnalytics.setUserProperty("FA_23", "android")
        track(
            AnalyticsEvent(
                "live_feed",
                "enable_fullscreen",
                customDimensions = customDimensions,
            )
        )
    }

    fun trackLiveFeedMute() {
        val customDimensions = HashMap<Int, String>()
        googleAnalytics.setUserProperty("FA_23", "android")
        track(
            AnalyticsEvent(
                "live_feed",
                "toggle_mute",
                customDimensions = customDimensions,
            )
        )
    }

    /**
     * Besides the queued live_feed event, logs a separate Firebase event named FA_CM_3 with a
     * float of 1.0 at once. That event is not gated by the initialized check in track.
     */
    fun trackLiveFeedOpen(videoScreenContext: String) {
        val customDimensions = HashMap<Int, String>()
        val customMetrics = HashMap<Int, Double>()
        googleAnalytics.setUserProperty("FA_25", videoScreenContext)
        val bundle = Bundle()
        bundle.putFloat("FA_CM_3", 1.0f)
        googleAnalytics.logEvent("FA_CM_3", bundle)
        track(
            AnalyticsEvent(
                "live_feed",
                "open_video_player",
                customDimensions = customDimensions,
                customMetrics = customMetrics
            )
        )
    }

    fun trackLiveFeedPause() {
        val customDimensions = HashMap<Int, String>()
        googleAnalytics.setUserProperty("FA_23", "android")
        track(
            AnalyticsEvent(
                "live_feed",
                "pause_video_player",
                customDimensions = customDimensions,
            )
        )
    }

    /**
     * Sends no label; only the category and action identify the event.
     */
    fun trackLiveFeedPlay() {
        track(
            AnalyticsEvent(
                "live_feed",
                "play_video_player"
            )
        )
    }

    fun trackLiveFeedVolume() {
        val customDimensions = HashMap<Int, String>()
        googleAnalytics.setUserProperty("FA_23", "android")
        track(
            AnalyticsEvent(
                "live_feed",
                "toggle_volume",
                customDimensions = customDimensions,
            )
        )
    }

    /**
     * The boolean becomes the label, "granted" or "rejected". The screen context is stored as
     * FA_24 before the event is queued.
     */
    fun trackLocationGrantPermission(
        eventAction: Boolean,
        permissionScreenContext: String
    ) {
        val customDimensions = HashMap<Int, String>()
        googleAnalytics.setUserProperty("FA_23", "android")
        googleAnalytics.setUserProperty("FA_24", permissionScreenContext)
        track(
            AnalyticsEvent(
                "location",
                "permission",
                if (eventAction) "granted" else "rejected",
                customDimensions = customDimensions,
            )
        )
    }

    fun trackOldSchemaSelectSlideshow(slideshowTitle: String) {
        track(
            AnalyticsEvent(
                "view_content",
                "select_slideshow",
                slideshowTitle
            )
        )
    }

    fun trackOldSchemaViewStory(storyTitle: String) {
        track(
            AnalyticsEvent(
                "view_content",
                "view_story",
                storyTitle
            )
        )
    }

    /**
     * The label joins the section and label with a slash; a null eventLabel is rendered by the
     * string template as the text "null", so "News" with null gives "News/null".
     */
    fun trackOldSchemaViewVideo(sectionTitle: String, eventLabel: String?) {
        track(
            AnalyticsEvent(
                "view_content",
                "view_video",
                "$sectionTitle/$eventLabel"
            )
        )
    }

    /**
     * No label is sent; the boolean picks the action instead: true gives "in_app", false gives
     * "outside_app".
     */
    fun trackPushNotificationsOpen(eventAction: Boolean) {
        val customDimensions = HashMap<Int, String>()
        googleAnalytics.setUserProperty("FA_23", "android")
        track(
            AnalyticsEvent(
                "push_notifications",
                if (eventAction) "in_app" else "outside_app",
                customDimensions = customDimensions,
            )
        )
    }

    /**
     * A null storyId is recorded as "unknown" in FA_16; the screen name is "story/" plus the
     * title, so "Storm" gives "story/Storm".
     */
    fun trackScreenViewArticle(
        storyId: String?,
        storyTitle: String
    ) {
        val customDimensions = HashMap<Int, String>()
        googleAnalytics.setUserProperty("FA_16", storyId ?: "unknown")
        sendScreenView(
            "story/$storyTitle", "story", "story",
            "story", AppUtils.getAppName(), customDimensions
        )
    }

    /**
     * Builds the screen name from the section, so "Sports" gives "category/Sports".
     */
    fun trackScreenViewCategory(sectionTitle: String) {
        sendScreenView("category/$sectionTitle", "category", "category", sectionTitle)
    }

    fun trackScreenViewCitySearch() {
        sendScreenView("city_search", "city_search", "city_search", "city_search")
    }

    fun trackScreenViewClosingPreference() {
        sendScreenView(
            "closings_preferences", "closings", "closings",
            "closings_preferences"
        )
    }

    fun trackScreenViewClosings() {
        sendScreenView("closings", "closings", "closings", "closings")
    }

    fun trackScreenViewFontSettings() {
        sendScreenView("font_settings", "font_settings", "font_settings", "font_settings")
    }

    fun trackScreenViewHome() {
        sendScreenView("home", "home", "home", "home")
    }

    fun trackScreenViewInterstitialAdvertisement() {
        sendScreenView(
            "interstitial_advertisement",
            "advertisement", "advertisement", "advertisement"
        )
    }

    fun trackScreenViewLocationSelector() {
        sendScreenView(
            "location_selector",
            "location_selector", "location_selector", "location_selector"
        )
    }

    fun trackScreenViewMainMenu() {
        sendScreenView("main_menu", "main_menu", "main_menu", "main_menu")
    }

    fun trackScreenViewMessageInbox() {
        sendScreenView("message_inbox", "message_inbox", "message_inbox", "message_inbox")
    }

    fun trackScreenViewOnBoardingClosings() {
        sendScreenView("onboarding_closings", "onboarding", "onboarding", "onboarding")
    }

    fun trackScreenViewOnBoardingSuccess() {
        sendScreenView("onboarding_success", "onboarding", "onboarding", "onboarding")
    }

    fun trackScreenViewQuietTimeSettings() {
        sendScreenView(
            "quiet_time_settings", "quiet_time_settings", "quiet_time_settings",
            "quiet_time_settings"
        )
    }

    /**
     * Builds FA_15 as a comma-separated list of overlay names, lowercased, with spaces turned into
     * underscores. For example, ["Storm Tracks", "Radar"] gives "storm_tracks,radar".
     */
    fun trackScreenViewRadar(
        layerUsed: String,
        overlayUsed: List<String>
    ) {
        val toStringBuilder = StringBuilder()

        // Holds the last index. For an empty list it is -1, the loop below runs zero times, and
        // FA_15 is set to an empty string.
        val custom15Size = overlayUsed.size - 1

        for (i in 0 until custom15Size + 1) {
            toStringBuilder.append(
                overlayUsed[i].toLowerCase().replace(" ", "_")
            )
            // The comma is added after every item except the last, so there is no trailing
            // separator.
            if (i < custom15Size) toStringBuilder.append(",")
        }

        val customDimensions = HashMap<Int, String>()
        // The layer name is stored as given, without the lowercasing applied to the overlay names.
        googleAnalytics.setUserProperty("FA_19", layerUsed)
        googleAnalytics.setUserProperty("FA_15", toStringBuilder.toString())
        sendScreenView(
            "radar", "radar", "radar", "radar",
            customDimensions = customDimensions
        )
    }

    fun trackScreenViewRadarMapSettings() {
        sendScreenView("radar_map_settings", "radar", "radar", "radar_map_settings")
    }

    fun trackScreenViewSearch() {
        sendScreenView("search", "search", "search_results", "search_results")
    }

    fun trackScreenViewSettings() {
        sendScreenView("settings", "settings", "settings", "settings")
    }

    /**
     * The id is stored in FA_16 before the screen view; the screen name is "slideshow/" plus the
     * title.
     */
    fun trackScreenViewSlideshow(slideshowId: String, slideshowTitle: String) {
        val customDimensions = HashMap<Int, String>()
        googleAnalytics.setUserProperty("FA_16", slideshowId)
        sendScreenView(
            "slideshow/" + slideshowTitle, "slideshow", "slideshow",
            "slideshow", AppUtils.getAppName(), customDimensions
        )
    }

    fun trackScreenViewSplashAdvertisement() {
        sendScreenView(
            "splash_advertisement",
            "advertisement", "advertisement", "advertisement"
        )
    }

    fun trackScreenViewSponsorshipSplashAdvertisement() {
        sendScreenView(
            "sponsored_splash_advertisement",
            "advertisement", "advertisement", "advertisement"
        )
    }

    /**
     * The label joins both titles with an underscore, "News" and "Local" giving "News_Local",
     * while the screen name uses only the subsection: "subcategory/Local".
     */
    fun trackScreenViewSubcategory(
        sectionTitle: String,
        subsectionTitle: String
    ) {
        sendScreenView(
            "subcategory/$subsectionTitle", "subcategory", "subcategory",
            "${sectionTitle}_${subsectionTitle}",
        )
    }

    /**
     * Builds FA_15 the same way as the radar screen view: lowercased overlay names with spaces
     * turned into underscores, joined by commas, and an empty string for an empty list.
     */
    fun trackScreenViewTraffic(
        layerUsed: String,
        overlayUsed: List<String>
    ) {
        val toStringBuilder = StringBuilder()

        val custom15Size = overlayUsed.size - 1

        for (i in 0 until custom15Size + 1) {
            toStringBuilder.append(
                overlayUsed[i]
                    .toLowerCase().replace(" ", "_")
            )
            if (i < custom15Size) toStringBuilder.append(",")
        }

        val customDimensions = HashMap<Int, String>()
        googleAnalytics.setUserProperty("FA_19", layerUsed)
        googleAnalytics.setUserProperty("FA_15", toStringBuilder.toString())
        sendScreenView(
            "traffic", "traffic", "traffic", "traffic",
            customDimensions = customDimensions
        )
    }

    fun trackScreenViewTrafficMapSettings() {
        sendScreenView("traffic_map_settings", "traffic", "traffic", "traffic_map_settings")
    }

    /**
     * A null videoTitle is rendered by the template as "video/null"; the id goes to FA_16 before
     * the screen view.
     */
    fun trackScreenViewVideo(videoId: String, videoTitle: String?) {
        val customDimensions = HashMap<Int, String>()
        googleAnalytics.setUserProperty("FA_16", videoId)
        sendScreenView("video/$videoTitle", "clip", "clip", "video",
            AppUtils.getAppName(), customDimensions
        )
    }

    fun trackScreenViewVideoCaptionSelector() {
        sendScreenView(
            "video_caption_selector",
            "video_caption_selector", "video_caption_selector", "video_caption_selector"
        )
    }

    /**
     * Reads the supported weather blocks from the app config at call time, not once at startup, so
     * the list matches the config currently loaded.
     */
    fun trackScreenViewWeather() {
        val toStringBuilder = StringBuilder()

        val weatherBlocks = AppConfigManager.getInstance().appConfig.weather.supportedWeatherBlocks
        val weatherBlocksSize = weatherBlocks.size - 1

        for (i in 0 until weatherBlocksSize + 1) {
            toStringBuilder.append(
                weatherBlocks[i].name.toLowerCase().replace("-", "_")
            )
            if (i < weatherBlocksSize) toStringBuilder.append(",")
        }

        val customDimensions = HashMap<Int, String>()
        googleAnalytics.setUserProperty("FA_18", toStringBuilder.toString())
        sendScreenView(
            "weather", "weather", "weather", "weather",
            customDimensions = customDimensions
        )
    }

    /**
     * The alert type is appended to the screen name, so "flood" gives
     * "weather_alert_detail_flood".
     */
    fun trackScreenViewWeatherAlertDetail(alertType: String) {
        sendScreenView(
            String.format("weather_alert_detail_%s", alertType),
            "weather_alert_detail", "weather_alert_detail", "weather_alert_detail"
        )
    }

    /**
     * The search term is lowercased before becoming the label, so "Traffic" and "traffic" are
     * recorded the same way. eventValue is passed as the fourth constructor argument.
     */
    fun trackSearchSuccess(searchTerm: String, eventValue: Int) {
        val customDimensions = HashMap<Int, String>()
        googleAnalytics.setUserProperty("FA_23", "android")
        track(
            AnalyticsEvent(
                "search",
                "search_success",
                searchTerm.toLowerCase(), eventValue,
                customDimensions,
            )
        )
    }

    /**
     * Same yes/no label scheme as the other subscribe events, under its own category.
     */
    fun trackSevereWeatherBannerAlertSubscribe(eventAction: Boolean) {
        val customDimensions = HashMap<Int, String>()
        googleAnalytics.setUserProperty("FA_23", "android")
        track(
            AnalyticsEvent(
                "severe_weather_banner_alerts",
                "subscribe",
                if (eventAction) "yes" else "no",
                customDimensions = customDimensions,
            )
        )
    }

    fun trackSevereWeatherNotificationsSubscribe(eventAction: Boolean) {
        val customDimensions = HashMap<Int, String>()
        googleAnalytics.setUserProperty("FA_23", "android")
        track(
            AnalyticsEvent(
                "severe_weather_notifications",
                "subscribe",
                if (eventAction) "yes" else "no",
                customDimensions = customDimensions,
            )
        )
    }

    fun trackShareOpen() {
        track(
            AnalyticsEvent(
                "share",
                "open_shre_sheet",
                "story"
            )
        )
    }

    /**
     * Sets the same content properties as the tap methods, then logs a separate FA_CM_4 Firebase
     * event at once before queuing the open_slideshow event.
     */
    fun trackSlideshowOpen(
        slideshowTitle: String,
        sectionTitle: String,
        slideshowId: String,
        customDimension5: String?
    ) {
        val customDimensions = HashMap<Int, String>()
        val customMetrics = HashMap<Int, Double>()
        sourceId?.let { googleAnalytics.setUserProperty("FA_6", it) }
        googleAnalytics.setUserProperty("FA_16", slideshowId)
        googleAnalytics.setUserProperty("FA_22", sectionTitle)
        googleAnalytics.setUserProperty("FA_26", customDimension5 ?: "unknown")
        val bundle = Bundle()
        bundle.putFloat("FA_CM_4", 1.0f)
        googleAnalytics.logEvent("FA_CM_4", bundle)
        track(
            AnalyticsEvent(
                "slideshow",
                "open_slideshow",
                slideshowTitle,
                customDimensions = customDimensions,
                customMetrics = customMetrics
            )
        )
    }

    /**
     * Null dimensions get fallbacks: customDimension1 and customDimension5 become "unknown" and
     * customDimension4 becomes "tap".
     */
    fun trackStoryOpen(
        storyTitle: String,
        sectionTitle: String,
        customDimension1: String?,
        customDimension4: String?,
        customDimension5: String?
    ) {
        val customDimensions = HashMap<Int, String>()
        val customMetrics = HashMap<Int, Double>()
        sourceId?.let { googleAnalytics.setUserProperty("FA_6", it) }
        googleAnalytics.setUserProperty("FA_16", customDimension1 ?: "unknown")
        googleAnalytics.setUserProperty("FA_21", customDimension4 ?: "tap")
        googleAnalytics.setUserProperty("FA_22", sectionTitle)
        googleAnalytics.setUserProperty("FA_26", customDimension5 ?: "unknown")
        track(
            AnalyticsEvent(
                "story",
                "open_story_view",
                storyTitle,
                customDimensions = customDimensions,
                customMetrics = customMetrics
            )
        )
    }

    fun trackVideoComplete(videoTitle: String) {
        track(
            AnalyticsEvent(
                "video",
                "video_complete",
                videoTitle
            )
        )
    }

    fun trackVideoFullscreen(eventAction: String?) {
        track(
            AnalyticsEvent(
                "video",
                "enable_fullscreen",
                eventAction
            )
        )
    }

    fun trackVideoMute(eventAction: String?) {
        track(
            AnalyticsEvent(
                "video",
                "toggle_mute",
                eventAction
            )
        )
    }

    /**
     * eventAction, not a section title, fills FA_22 ("unknown" when null), and eventLabel becomes
     * the label of the queued event.
     */
    fun trackVideoOpen(
        eventAction: String?,
        eventLabel: String?,
        videoId: String,
        entryMethod: String,
        videoScreenContext: String,
        customDimension5: String?
    ) {
        val customDimensions = HashMap<Int, String>()
        val customMetrics = HashMap<Int, Double>()
        sourceId?.let { googleAnalytics.setUserProperty("FA_6", it) }
        googleAnalytics.setUserProperty("FA_16", videoId)
        googleAnalytics.setUserProperty("FA_21", entryMethod)
        googleAnalytics.setUserProperty("FA_22", eventAction ?: "unknown")
        googleAnalytics.setUserProperty("FA_25", videoScreenContext)
        googleAnalytics.setUserProperty("FA_26", customDimension5 ?: "unknown")
        track(
            AnalyticsEvent(
                "video",
                "open_video_player",
                eventLabel,
                customDimensions = customDimensions,
                customMetrics = customMetrics
            )
        )
    }

    fun trackVideoPause(eventAction: String?) {
        track(
            AnalyticsEvent(
                "video",
                "pause_video_player",
                eventAction
            )
        )
    }

    fun trackVideoPlay(eventAction: String?) {
        track(
            AnalyticsEvent(
                "video",
                "play_video_player",
                eventAction
            )
        )
    }

    /**
     * Locale.US keeps the digits ASCII, and "%%" writes a literal percent sign, so a progress of
     * 25 gives the action "progress_25%".
     */
    fun trackVideoProgress(
        videoTitle: String,
        progress: Int,
        eventValue: Long
    ) {
        track(
            AnalyticsEvent(
                "video",
                String.format(Locale.US, "progress_%d%%", progress),
                videoTitle
            )
        )
    }

    fun trackVideoVolume(eventAction: String?) {
        track(
            AnalyticsEvent(
                "video",
                "toggle_volume",
                eventAction
            )
        )
    }

    /**
     * The given section title or URL becomes the label unchanged.
     */
    fun trackWebViewOpenExternal(sectionTitleOrUrl: String) {
        track(
            AnalyticsEvent(
                "webview",
                "open_webview_external",
                sectionTitleOrUrl
            )
        )
    }

    fun trackWebViewOpenInternal(eventAction: String?) {
        track(
            AnalyticsEvent(
                "webview",
                "open_webview_internal",
                eventAction
            )
        )
    }

    /**
     * Like the other widget slideshow events, sets FA_23 to "android" and sends no label.
     */
    fun trackWidgetSlideshowBack() {
        val customDimensions = HashMap<Int, String>()
        googleAnalytics.setUserProperty("FA_23", "android")
        track(
            AnalyticsEvent(
                "widget_slideshow",
                "widget_slideshow_back",
                customDimensions = customDimensions,
            )
        )
    }

    fun trackWidgetSlideshowNext() {
        val customDimensions = HashMap<Int, String>()
        googleAnalytics.setUserProperty("FA_23", "android")
        track(
            AnalyticsEvent(
                "widget_slideshow",
                "widget_slideshow_next",
                customDimensions = customDimensions,
            )
        )
    }

    /**
     * Follows the same steps as trackSlideshowOpen, including the immediate FA_CM_4 event, but
     * under the widget_slideshow category with a tap action.
     */
    fun trackWidgetSlideshowTap(
        slideshowTitle: String,
        sectionTitle: String,
        slideshowId: String,
        customDimension5: String?
    ) {
        val customDimensions = HashMap<Int, String>()
        val customMetrics = HashMap<Int, Double>()
        sourceId?.let { googleAnalytics.setUserProperty("FA_6", it) }
        googleAnalytics.setUserProperty("FA_16", slideshowId)
        googleAnalytics.setUserProperty("FA_22", sectionTitle)
        googleAnalytics.setUserProperty("FA_26", customDimension5 ?: "unknown")
        val bundle = Bundle()
        bundle.putFloat("FA_CM_4", 1.0f)
        googleAnalytics.logEvent("FA_CM_4", bundle)
        track(
            AnalyticsEvent(
                "widget_slideshow",
                "widget_slideshow_tap",
                slideshowTitle,
                customDimensions = customDimensions,
                customMetrics = customMetrics
            )
        )
    }

    /**
     * All three tasks run on the single executor thread in this order, so initialized becomes true
     * before the first user lookup and before setUserProperties. Calling this again re-runs the
     * fetcher and property setup; only the guard in initGoogleAnalytics stops a second setup.
     */
    fun initialize() {
        executor.execute { initGoogleAnalytics() }
        executor.execute(UserIdFetcher())
        executor.execute { setUserProperties() }
    }

    fun flush() {}

    /**
     * Runs on the executor after initialization. Each nullable customer field is only written when
     * present, so a missing field leaves that user property unchanged.
     */
    private fun setUserProperties() {
        // FA_1 comes from a string resource, so it follows the resource value of the current
        // configuration.
        val localizationContext = context.resources.getString(StringRes.frn_partner_group_owner)
        googleAnalytics.setUserProperty("FA_1", localizationContext)
        val customer: Customer = AppConfigManager.getInstance().appConfig.customer
        customer.name?.let { googleAnalytics.setUserProperty("FA_12", it) }
        customer.affiliateId?.let { googleAnalytics.setUserProperty("FA_11", it) }
        customer.dmaRanking?.let { googleAnalytics.setUserProperty("FA_13", it) }
        customer.dmaCode?.let { googleAnalytics.setUserProperty("FA_27", it) }
        customer.configVersion?.let { googleAnalytics.setUserProperty("FA_28", it) }
        customer.configTimestamp?.let { googleAnalytics.setUserProperty("FA_29", it) }
        // Reads the "&cid" field from the tracker stored under the first TrackerKind key; when no
        // tracker or value is present, FA_4 is not set.
        val defaultTracker = trackers[TrackerKind.FRANKLY]
        defaultTracker?.get("&cid")?.let { googleAnalytics.setUserProperty("FA_4", it) }
        googleAnalytics.setUserProperty("FA_7", DateUtils.getDeviceTime())
        // Whole seconds since the epoch, truncated by integer division: 12345 ms gives "12".
        val seconds = System.currentTimeMillis() / 1000
        googleAnalytics.setUserProperty("FA_8", seconds.toString())
        googleAnalytics.setUserProperty("FA_9", DateUtils.getDeviceTimezoneOffset())
        val frameworkVersion = AppUtils.getFrameworkVersion()
        googleAnalytics.setUserProperty("FA_20", frameworkVersion)
    }

    /**
     * An empty id is ignored, so any sourceId set earlier is kept.
     */
    private fun setSourceId(appletId: String) {
        if (!TextUtils.isEmpty(appletId)) sourceId = appletId
    }

    /**
     * Events tracked before initGoogleAnalytics has run are dropped, not held back; after that
     * each one is queued to run on the executor thread.
     */
    private fun track(event: AnalyticsEvent) {
        if (initialized) executor.execute { sendEvent(event) }
    }

    /**
     * Builds an event hit from the category, action and label, replays stored user properties and
     * the event's dimensions onto Firebase, adds any metrics to the builder, then logs a Firebase
     * event named after the category.
     */
    private fun sendEvent(event: AnalyticsEvent) {
        val eventBuilder = HitBuilders.EventBuilder()
            .setCategory(event.category)
            .setAction(event.action)
            .setLabel(event.label)

        // Set before logEvent below so the logged event carries the current values, even if other
        // code changed them in between.
        for ((key, value) in userProperties) {
            googleAnalytics.setUserProperty(key, value)
        }

        val customDimensions = event.customDimensions
        if (customDimensions != null) {
            for ((key1, value1) in customDimensions) {
                // Dimension indexes become property names as decimal text, so index 5 is written
                // as the property "5".
                googleAnalytics.setUserProperty(key1.toString(), value1)
            }
        }

        val customMetrics = event.customMetrics
        if (customMetrics != null) {
            for ((key2, value2) in customMetrics) {
                eventBuilder.setCustomMetric(key2, value2.toFloat())
            }
        }

        // Firebase gets the category as the event name, with category, action and label as string
        // parameters; a null label is put into the bundle as null.
        val bundle = Bundle()
        bundle.putString("category", event.category)
        bundle.putString("action", event.action)
        bundle.putString("label", event.label)
        googleAnalytics.logEvent(event.category, bundle)
    }

    /**
     * Unlike track, this runs on the caller's thread instead of being queued on the executor.
     */
    private fun sendScreenView(
        eventAction: String,
        eventLabel: String,
        screenClass: String,
        label: String,
        eventValue: String? = null,
        customDimensions: HashMap<Int, String>? = null
    ) {
        // Screen views seen before initialization finishes are skipped, not queued.
        if (!initialized) return

        for ((key, value) in userProperties) {
            googleAnalytics.setUserProperty(key, value)
        }

        // The framework version is written as FA_17 on every screen view, on top of FA_20, which
        // setUserProperties writes once.
        googleAnalytics.setUserProperty("FA_17", AppUtils.getFrameworkVersion())

        customDimensions?.forEach { (key, value) ->
            googleAnalytics.setUserProperty(key.toString(), value)
        }

        val bundle = Bundle()
        // eventAction becomes the Firebase screen name, for example "story/Storm" from
        // trackScreenViewArticle.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, eventAction)
        googleAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    /**
     * Fetches the Firebase instance again, then sets the flag that opens track and sendScreenView.
     * The check makes repeat calls do nothing.
     */
    private fun initGoogleAnalytics() {
        if (!initialized) {
            googleAnalytics = FirebaseAnalytics.getInstance(context)
            initialized = true
        }
    }

    // Looks up the current user to set the source id; reschedules itself until a user is available,
    // waiting longer after too many attempts.
    private class UserIdFetcher : Runnable {
        /**
         * Each call counts one attempt. An IOException from the lookup is logged and handled like
         * a missing user. With no user, attempts 1 to 3 retry after 5000 ms; attempt 4 finds
         * callCount at 4, which is above 3, so the count resets and the next try waits 180000 ms.
         * The cycle then repeats with no upper limit.
         */
        override fun run() {
            var user: User? = null
            val userManager = UserManager.getInstance()
            callCount++

            try {
                user = userManager.user
            } catch (e: IOException) {
                Log.e(TAG, "Failed to get user", e)
            }

            if (user != null) {
                // Once a user is found, nothing is rescheduled, and this is the only place
                // sourceId gets its value.
                setSourceId(user.id)
            } else {
                var delay: Long = INITIAL_DELAY

                if (callCount > MAX_CALL_COUNT) {
                    callCount = 0
                    delay = RETRY_DELAY
                }

                // Retries go to the shared executor, so they run between the events queued there.
                executor.schedule(this, delay, TimeUnit.MILLISECONDS)
            }
        }

        companion object {
            private val TAG: String = UserIdFetcher::class.java.simpleName
            private const val MAX_CALL_COUNT: Int = 3
            private const val INITIAL_DELAY: Long = 5000
            private const val RETRY_DELAY: Long = 180000
            /**
             * Held in the companion object, so one counter is shared by every UserIdFetcher
             * instance, including those from repeated initialize calls.
             */
            private var callCount: Int = 0
        }
    }

    /**
     * Keys for the trackers map; setUserProperties reads only the entry for the first constant.
     */
    private enum class TrackerKind {
        FRANKLY,
        PARTNER
    }
}
