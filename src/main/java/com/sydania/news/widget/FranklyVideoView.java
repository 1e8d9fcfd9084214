/*
 * Embeds an ExoPlayer-based video player in a FrameLayout. It plays HLS or progressive content
 * with an optional TTML subtitle track, can run a pre-roll ad through the IMA VideoAdPlayer
 * interface, and switches between inline and fullscreen layouts. initialize builds the player and
 * media source, then either requests an ad and stops in state 1, or prepares content in state 0
 * until the first frame arrives. After the ad, resumeContentAfterAdPlayback runs initialize again
 * with ads skipped. The integer playerState picks the overlays in updatePlayerState and gates taps
 * and clicks, and a ProgressTracker posted every second reports each tenth of progress once
 * through a bitmap kept on the VideoWrapper. getVideoAdPlayer and getContentProgressProvider
 * return null until initializeAds has run.
 */
package com.sydania.news.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.sydania.news.activity.BaseActivity;
import com.sydania.news.activity.FranklyVideoActivity;
import com.sydania.news.model.config.Advertising;
import com.sydania.news.model.config.Section;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Clock;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.squareup.picasso.Picasso;

import app.ads.AdNetworkProvider;
import ads.AdsLoader;
import app.analytics.AnalyticsTracker;
import app.config.AppConfigManager;
import app.res.LayoutRes;
import app.res.StringRes;
import app.res.ViewIds;
import app.util.AdornUtils;
import app.util.AppUtils;
import app.util.CaptionPrefs;
import app.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves one VideoWrapper at a time. It listens to its own ExoPlayer for state
 * changes, errors, first frames and subtitle cues.
 */
public final class FranklyVideoView
        extends FrameLayout
        implements VideoListener, Player.EventListener, TextOutput {

    /**
     * Shared by every instance and used only by createDataSourceFactory, which builds progressive
     * content, ad and fallback sources; the player itself gets a separate meter built in
     * initialize.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    /**
     * Held weakly so this view does not keep its manager alive; every use checks get() for null
     * before calling it.
     */
    private WeakReference<PlayerManager> playerManagerRef;
    /**
     * Replaced on each initialize, each ad load and each fallback retry, so it always holds the
     * source most recently handed to prepare.
     */
    private MediaSource mediaSource;

    /**
     * Runs hidePauseTask 2500 ms after setPauseVisibility shows the pause and mute buttons, so
     * they hide again by themselves.
     */
    private Handler handler = new Handler();
    private Runnable hidePauseTask = new Runnable() {
        @Override
        public void run() {
            // Passing true forces the buttons hidden whatever their current visibility.
            setPauseVisibility(true);
        }
    };
    private ImageView placeholderImage;
    private Picasso imageLoader;
    private Section section;
    private Fragment fragment;
    private VideoWrapper videoWrapper;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;

    private FrameLayout playerFrame;
    private SurfaceView surfaceView;
    private View playButton;
    private View pauseButton;
    private View muteButton;
    private FranklyPlaybackControlView playbackControlView;
    private View pausedView;
    private View liveBadge;
    private View loadingView;
    private View captionButton;
    private View fullscreenButton;
    private final SubtitleView subtitleView;
    private String videoTitle;
    /**
     * Set by setupSubtitles once a text renderer has tracks; setPauseVisibility and onTouchEvent
     * use it to decide whether to show the caption button.
     */
    private boolean hasSubtitleTrack = false;
    /**
     * Decides whether the video-open analytics event reports "tap" or "autoplay"; set by a play
     * click or setStartPlayByTap and never cleared here.
     */
    private boolean tapStarted = false;

    private String userAgent;
    /**
     * Filled by IMA through videoAdPlayer.addCallback; onPlayerError calls onError on each entry
     * and onPlayerStateChanged calls onEnded on each.
     */
    private List<VideoAdPlayer.VideoAdPlayerCallback> adCallbacks = new ArrayList<>();
    private ContentProgressProvider contentProgressProvider;
    private AdsLoader adsLoader;

    /**
     * Once true, initialize no longer requests an ad. It is also passed to the fullscreen activity
     * intent.
     */
    private boolean adSeen = false;

    // 0 preparing content, 1 loading ad, 2 playing muted, 3 stopped, 4 playing, 5 playing ad
    private int playerState = -1;

    // initial state
    private boolean userPaused = false;
    private boolean muted = false;
    private boolean playWhenReady = false;
    private boolean skipAds = true;
    /**
     * Position where content last ended, or -1 once content is playing again; getTimestamp
     * compares against it.
     */
    private long lastPosition = -1;
    /**
     * Selects the branch in updateLayout: 0 is inline, 2 is in-place fullscreen set by the
     * fullscreen button, and 1 is set by onConfigurationChanged when fullscreenMode is 0.
     */
    private int fullscreenStatus = 0;
    /**
     * 0 until a fullscreen listener is installed, 1 when fullscreen opens a separate activity
     * through the fragment, 2 when the view resizes itself in place.
     */
    private int fullscreenMode = 0;
    private String contentId;
    private String pageSource;
    private VideoAdPlayer videoAdPlayer;

    private FullScreenListener fullScreenListener;

    /**
     * Set to true each time content or an ad is prepared. The first content error retries with the
     * fallback URL and clears it, so a second error shows the error dialog.
     */
    private Boolean fallbackPending;

    /**
     * A single final instance, so that removeCallbacks in stopProgressTracking can always cancel
     * the chain that postDelayed started.
     */
    private final ProgressTracker progressTracker = new ProgressTracker();

    /**
     * Behaviour depends on fullscreenMode. Mode 1 launches the fullscreen activity. Any other mode
     * toggles in-place fullscreen, using the button's selected state to remember which way to go.
     */
    private class FullscreenClickListener implements OnClickListener {

        /**
         * Live feeds and regular videos report fullscreen through different analytics events; only
         * the regular event carries the title.
         */
        private void trackFullscreenEvent() {
            final AnalyticsTracker analytics = AnalyticsTracker.instance;
            if (videoWrapper.isLive()) {
                analytics.trackLiveFeedFullscreen();
            } else {
                analytics.trackVideoFullscreen(videoTitle);
            }
        }

        @Override
        public void onClick(final View v) {

            // Saves the current position so that playback resumes there, while streams always
            // restart at 0. The resume flag stops onRenderedFirstFrame from sending the open
            // analytics event a second time.
            videoWrapper.setStartTime(!videoWrapper.isStream() ? player.getCurrentPosition() : 0);
            videoWrapper.setResume(true);
            String adTarget = null;
            if (section != null) {
                adTarget = AdornUtils.getAdTarget(section);
            }
            // The intent is built in every mode but only used when fullscreenMode is 1.
            Intent intent = FranklyVideoActivity.newIntent(getContext(), videoWrapper, section, pageSource, adTarget, adSeen);

            if (fullscreenMode == 1) {
                // The result of the fullscreen activity goes to the fragment under request code
                // 200, not to this view.
                fragment.startActivityForResult(intent, 200);
                trackFullscreenEvent();
            } else {
                // A selected button means the view is already in-place fullscreen, so this tap
                // leaves it.
                if (!fullscreenButton.isSelected()) {

                    // Status 2 sends updateLayout into a fullscreen branch, which also calls
                    // activateFragmentFullscreen(true) on the hosting activity.
                    fullscreenStatus = 2;
                    updateLayout();
                    trackFullscreenEvent();
                    fullscreenButton.setSelected(true);
                    if (fullScreenListener != null) {
                        fullScreenListener.onOpenFullScreen();
                    }
                } else {
                    fullscreenStatus = 0;
                    updateLayout();
                    fullscreenButton.setSelected(false);
                    if (fullScreenListener != null) {
                        fullScreenListener.onCloseFullScreen();
                    }
                }
            }
        }
    }

    public FranklyVideoView(final Context context) {
        // Delegates to the three-argument constructor, which inflates the layout.
        this(context, null);
    }

    public FranklyVideoView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FranklyVideoView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the player layout into this view. Every findViewById below, and later in
        // initialize, relies on the ids in that layout.
        LayoutInflater.from(context).inflate(LayoutRes.videoView, this);
        // Picasso's shared instance, used only to load the placeholder image.
        imageLoader = Picasso.get();

        playerFrame = (FrameLayout) findViewById(ViewIds.playerFrame);

        surfaceView = (SurfaceView) findViewById(ViewIds.surfaceView);
        pauseButton = findViewById(ViewIds.pauseButton);
        pauseButton.setContentDescription(getResources().getString(StringRes.pauseDescription));
        // Setting userPaused stops onTouchEvent from bringing back the stream controls.
        // setPauseVisibility(false) toggles, so here it hides the pause and mute buttons, which
        // are visible when tapped, and leaves only the play button.
        pauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                userPaused = true;
                setPauseVisibility(false);
                playButton.setVisibility(View.VISIBLE);
                pausePlayback();

                if (videoWrapper.isLive()) {
                    AnalyticsTracker.instance.trackLiveFeedPause();
                } else {
                    AnalyticsTracker.instance.trackVideoPause(videoTitle);
                }
            }
        });

        playButton = findViewById(ViewIds.playButton);
        playButton.setContentDescription(getResources().getString(StringRes.playDescription));
        // If content or an ad is neither playing nor a paused player in state 4 or 5, this runs a
        // full initialize with play on and sound on. Otherwise it only resumes the existing
        // player.
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (playerState != 4 && playerState != 5) {
                    initialize(videoWrapper, section, fullscreenStatus, true, false, skipAds, pageSource, contentId);
                    if (!videoWrapper.isStream()) {
                        // After initialize, state 1 means an ad is loading, so the content
                        // controls stay hidden until the ad is done.
                        if (playerState != 1) {
                            playbackControlView.show();
                        }
                    }
                } else {
                    userPaused = false;
                    playButton.setVisibility(View.GONE);
                    // The pause button is hidden at this point, so the toggle shows it and
                    // schedules it to hide after 2.5 s.
                    setPauseVisibility(false);
                    play();
                }

                if (playerManagerRef != null) {
                    final PlayerManager manager = playerManagerRef.get();
                    if (manager != null) {
                        // Tells the manager this view is now the playing one; what the manager
                        // does with that is up to it.
                        manager.notifyPlayersWhichCurrentlyPlaying(FranklyVideoView.this);
                    }
                }

                if (videoWrapper.isLive()) {
                    AnalyticsTracker.instance.trackLiveFeedPlay();
                } else {
                    AnalyticsTracker.instance.trackVideoPlay(videoTitle);
                }

                // Marks later open events for this view as user-started.
                tapStarted = true;
            }
        });
        muteButton = findViewById(ViewIds.muteButton);
        muteButton.setContentDescription(getContext().getString(StringRes.muteDescription));
        // The event names the state being entered: if the view is currently muted, this tap
        // unmutes it and sends a volume event; otherwise it sends a mute event.
        muteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                final AnalyticsTracker analytics = AnalyticsTracker.instance;
                final boolean live = videoWrapper.isLive();

                if (muted) {
                    if (live) {
                        analytics.trackLiveFeedVolume();
                    } else {
                        analytics.trackVideoVolume(videoTitle);
                    }
                } else {
                    if (live) {
                        analytics.trackLiveFeedMute();
                    } else {
                        analytics.trackVideoMute(videoTitle);
                    }
                }

                toggleMute();
            }
        });
        // The remaining views are looked up once here. The caption and fullscreen buttons are
        // looked up later, because which ids they use depends on whether the video is a stream.
        playbackControlView = (FranklyPlaybackControlView) findViewById(ViewIds.playbackControlView);
        pausedView = findViewById(ViewIds.pausedView);
        pausedView.setContentDescription(getContext().getString(StringRes.pausedViewDescription));
        liveBadge = findViewById(ViewIds.liveBadge);
        liveBadge.setContentDescription(getContext().getString(StringRes.liveDescription));
        loadingView = findViewById(ViewIds.loadingView);
        placeholderImage = (ImageView) findViewById(ViewIds.placeholderImage);

        subtitleView = (SubtitleView) findViewById(ViewIds.subtitleView);
    }

    /**
     * Picks one of six layouts from the orientation and fullscreenStatus. Inline layouts use a
     * 16:9 frame with a transparent background; fullscreen layouts fill the parent on black and
     * tell the hosting BaseActivity to go fullscreen.
     */
    private void updateLayout() {
        final int orientation = getResources().getConfiguration().orientation;
        boolean isPortrait = false;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        }

        // Live badge margins, changed only in the two status-1 branches.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) liveBadge.getLayoutParams();
        final Resources r = this.getResources();

        // 10 dp in pixels; at a display density of 2.0 this gives 20 px.
        final int marginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
        final int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());
        if (isPortrait && (fullscreenStatus == 0)) {

            // Portrait inline: both the frame and this view match the parent width, with a height
            // that keeps 16:9.
            final int mHeight = ViewUtils.get16by9AspectRatioHeight();
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mHeight);

            playerFrame.setLayoutParams(layoutParams);
            setLayoutParams(layoutParams);
            layoutParams.gravity = Gravity.TOP;

            if(getContext() instanceof BaseActivity) {
                final BaseActivity activity = (BaseActivity) this.getContext();
                activity.activateFragmentFullscreen(false);
            }

            setBackgroundColor(Color.TRANSPARENT);

            reEnableFullscreenButton();

        } else if (fullscreenStatus == 0) {

            // Landscape inline sizes the frame from the display height. For example, 1080 gives a
            // width of 1080 and a height of 9 × 1080 / 16 = 607.5, cast down to 607, centred. The
            // chrome box gets the same size so the controls line up with the video.
            final float width = ViewUtils.getDisplayHeight();
            final float height = 9 * width / 16;

            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) width, (int) height);
            layoutParams.gravity = Gravity.CENTER;
            playerFrame.setLayoutParams(layoutParams);

            if(getContext() instanceof BaseActivity) {
                final BaseActivity activity = (BaseActivity) this.getContext();
                activity.activateFragmentFullscreen(false);
            }

            setBackgroundColor(Color.TRANSPARENT);

            reEnableFullscreenButton();

            final RelativeLayout box = (RelativeLayout) findViewById(ViewIds.chromeBox);
            final FrameLayout.LayoutParams chromeBox = (FrameLayout.LayoutParams) box.getLayoutParams();

            chromeBox.gravity = Gravity.CENTER;
            chromeBox.width = (int) width;
            chromeBox.height = (int) height;
        } else if (isPortrait && fullscreenStatus == 1) {

            // Status 1 in portrait keeps a 16:9 frame but centres it; only the chrome box height
            // and gravity are changed.
            final int mHeight = ViewUtils.get16by9AspectRatioHeight();
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mHeight);

            params.setMargins(marginLeft, marginTop, 0, 0);
            layoutParams.gravity = Gravity.CENTER;
            playerFrame.setLayoutParams(layoutParams);

            setBackgroundColor(Color.TRANSPARENT);

            final RelativeLayout box = (RelativeLayout) findViewById(ViewIds.chromeBox);
            final FrameLayout.LayoutParams chromeBox = (FrameLayout.LayoutParams) box.getLayoutParams();
            chromeBox.height = mHeight;
            chromeBox.gravity = Gravity.CENTER;

        } else if (fullscreenStatus == 1) {
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Status 1 in landscape gives the live badge a 60 dp left margin instead of 10 dp.
            params.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, r.getDisplayMetrics()), marginTop, 0, 0);
            layoutParams.gravity = Gravity.CENTER;
            playerFrame.setLayoutParams(layoutParams);

            setBackgroundColor(Color.TRANSPARENT);

            final RelativeLayout box = (RelativeLayout) findViewById(ViewIds.chromeBox);
            final FrameLayout.LayoutParams chromeBox = (FrameLayout.LayoutParams) box.getLayoutParams();

            chromeBox.width = FrameLayout.LayoutParams.MATCH_PARENT;
            chromeBox.height = FrameLayout.LayoutParams.MATCH_PARENT;
        } else if (isPortrait && fullscreenStatus == 2) {
            // Portrait in-place fullscreen: this view fills the screen on black, while the frame
            // inside it stays 16:9 and centred. The button is marked selected so the next tap goes
            // back inline.
            final BaseActivity activity = (BaseActivity) this.getContext();
            activity.activateFragmentFullscreen(true);

            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            final int mHeight = ViewUtils.get16by9AspectRatioHeight();
            final FrameLayout.LayoutParams mlayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mHeight);

            mlayoutParams.gravity = Gravity.CENTER;

            playerFrame.setLayoutParams(mlayoutParams);
            setLayoutParams(layoutParams);
            setBackgroundColor(Color.BLACK);

            reEnableFullscreenButton();
            markFullscreenSelected();
        } else {
            // Landscape in-place fullscreen: frame and view both fill the parent, and the
            // fullscreen button becomes invisible while still taking up its space.
            final BaseActivity activity = (BaseActivity) this.getContext();
            activity.activateFragmentFullscreen(true);

            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            playerFrame.setLayoutParams(layoutParams);
            setLayoutParams(layoutParams);

            setBackgroundColor(Color.BLACK);

            disableFullscreenButton();
        }
    }

    /**
     * Relies on userAgent, which initialize sets, so use it only after the first initialize call.
     */
    private DataSource.Factory createDataSourceFactory() {
        return new DefaultDataSourceFactory(getContext(), userAgent, bandwidthMeter);
    }

    private void markFullscreenSelected() {
        if (fullscreenButton != null) {
            fullscreenButton.setSelected(true);
        }
    }

    /**
     * A null or empty URL leaves whatever image is already shown.
     */
    private void loadPlaceholder(final String placeholderImageUrl) {
        if (!TextUtils.isEmpty(placeholderImageUrl)) {
            imageLoader.load(placeholderImageUrl).into(placeholderImage);
        }
    }

    private boolean isLoading() {
        return (playerState == 1);
    }

    private void pausePlayback() {
        setPlayWhenReady(false);
    }

    /**
     * Called from onRenderedFirstFrame, once the track selector has mapped tracks. It needs
     * captionButton, which initialize has already assigned.
     */
    private void setupSubtitles() {
        final MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();

        if (mappedTrackInfo != null) {
            final int textRendererType = mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_TEXT);
            // The text track type must be better than unsupported, meaning at least one text track
            // can be rendered.
            if (textRendererType > MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {

                final boolean subtitlesEnabled = CaptionPrefs.isCaptionEnabled(getContext());
                int textRenderer = -1;
                // If several renderers qualify, the last text renderer with track groups wins.
                for (int index = 0; index < mappedTrackInfo.getRendererCount(); index++) {
                    final TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(index);

                    if (trackGroups.length != 0 && player.getRendererType(index) == C.TRACK_TYPE_TEXT) {
                        textRenderer = index;
                    }
                }

                if (textRenderer != -1) {
                    final TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(textRenderer);
                    final DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();
                    builder.setRendererDisabled(textRenderer, false);
                    // Forces selection of track 0 in group 0 of that renderer, so the first
                    // subtitle track is always the one chosen.
                    builder.setSelectionOverride(textRenderer, trackGroups, new DefaultTrackSelector.SelectionOverride(0, 0));
                    trackSelector.setParameters(builder);
                    captionButton.setVisibility(View.VISIBLE);
                    // Whether subtitles show starts from the stored caption preference, not from
                    // the button's current state.
                    setSubtitleActivated(subtitlesEnabled);
                    hasSubtitleTrack = true;
                }

                // The caption style and text size are applied even when no text renderer was
                // found.
                subtitleView.setStyle(CaptionPrefs.getExoplayer2CaptionStyle(getContext()));
                subtitleView.setFractionalTextSize(CaptionPrefs.getCaptionFractionTextSize(getContext()));

                // Each tap flips the selected state, shows or hides the subtitles, and stores the
                // choice for later videos.
                captionButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final boolean activated = !v.isSelected();
                        setSubtitleActivated(activated);
                        CaptionPrefs.setCaptionEnabled(v.getContext(), activated);
                    }
                });
            }
        }
    }

    private void resetProgressBitmap() {
        // Clears all ten progress bits so a replay reports each tenth of progress again.
        videoWrapper.setVideoProgressBitmap(0);
    }

    private void startProgressTracking() {
        // Streams are never tracked. Stopping first ensures at most one tracker chain is posted,
        // so calling this again only restarts the one-second delay.
        if (!videoWrapper.isStream()) {
            if (videoWrapper.isVideoProgress100()) {

                resetProgressBitmap();
            }

            stopProgressTracking();
            this.postDelayed(progressTracker, 1000);
        }
    }

    /**
     * Releases the player and clears both player and trackSelector, so the next initialize builds
     * new ones. State 3 shows the play button over the placeholder.
     */
    private void stopPlayer() {
        Log.i(FranklyVideoView.class.getSimpleName(), "Ad player stopped");

        if (player != null) {
            player.release();
        }

        player = null;
        trackSelector = null;

        updatePlayerState(3);

        setKeepScreenOn(false);
        stopProgressTracking();
    }

    private void stopProgressTracking() {
        removeCallbacks(progressTracker);
    }

    private void toggleMute() {
        setMute(!muted);
    }

    /**
     * Tracking runs only while playback is wanted and the state is neither 1 nor 5, so time spent
     * on ads never counts as content progress.
     */
    private void updateProgressTracking(final boolean shouldPlay) {
        if (!videoWrapper.isStream()) {
            final int state = getPlayerState();

            final boolean shouldBePlaying = shouldPlay && (state != 1) && (state != 5);

            if (shouldBePlaying) {
                startProgressTracking();
            } else {
                stopProgressTracking();
            }
        }
    }

    /**
     * The mute button's selected state is the reverse of the flag, so selected means sound on.
     * With no player, only the flag is stored; initialize applies it through another setMute call.
     */
    private void setMute(final boolean mute) {
        this.muted = mute;
        muteButton.setSelected(!mute);

        if (player != null) {
            player.setVolume(mute ? 0f : 1f);
        }
    }

    /**
     * With hidden true, the controls are always hidden. With false, the call toggles: it hides
     * them if pause is visible, otherwise shows them and schedules a hide after 2.5 s. Any hide
     * already pending is cancelled first, so only one is ever queued. Caption and fullscreen
     * buttons change here only for streams; other videos use playbackControlView.
     */
    private void setPauseVisibility(boolean hidden) {
        handler.removeCallbacks(hidePauseTask);

        if ((pauseButton.getVisibility() == View.VISIBLE || hidden)) {
            pauseButton.setVisibility(View.GONE);
            muteButton.setVisibility(View.GONE);

            if (videoWrapper.isStream()) {
                captionButton.setVisibility(View.GONE);
                fullscreenButton.setVisibility(View.GONE);
            }

        } else {
            pauseButton.setVisibility(View.VISIBLE);
            muteButton.setVisibility(View.VISIBLE);

            if (videoWrapper.isStream()) {
                if (hasSubtitleTrack) {
                    captionButton.setVisibility(View.VISIBLE);
                }

                if (fullscreenMode != 0) {
                    fullscreenButton.setVisibility(View.VISIBLE);
                }
            }

            handler.postDelayed(hidePauseTask, 2500L);
        }
    }

    /**
     * Progress tracking is updated before the player, so tracking still follows the request when
     * there is no player.
     */
    private void setPlayWhenReady(final boolean shouldPlay) {
        updateProgressTracking(shouldPlay);

        if (player != null) {
            player.setPlayWhenReady(shouldPlay);
        }
    }

    /**
     * A no-op until initialize has created an AdsLoader.
     */
    public void abortAdCalls() {
        if (adsLoader != null) {
            adsLoader.abortAdCalls();
        }
    }

    public void disableFullscreenButton() {
        if (fullscreenButton != null) {
            fullscreenButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clearing fragment makes reEnableFullscreenButton choose this mode again. It needs
     * fullscreenButton, which initialize assigns.
     */
    public void enableFullscreenButtonNoVideoActivity() {
        fragment = null;
        fullscreenMode = 2;
        fullscreenButton.setOnClickListener(new FullscreenClickListener());
        fullscreenButton.setSelected(false);
    }

    /**
     * Keeps the fragment so the fullscreen click can call startActivityForResult on it.
     */
    public void enableFullscreenButtonVideoActivity(final Fragment fragment) {
        this.fragment = fragment;
        fullscreenMode = 1;
        fullscreenButton.setOnClickListener(new FullscreenClickListener());
    }

    public ContentProgressProvider getContentProgressProvider() {
        return contentProgressProvider;
    }

    public int getFullscreenStatus() {
        return fullscreenStatus;
    }

    public int getPlayerState() {
        return playerState;
    }

    /**
     * If the position still equals lastPosition, which is recorded when content ends, it returns 0
     * so a saved timestamp restarts the video rather than landing at its end. For example, content
     * that ended at 60000 ms and still sits there yields 0. With no wrapper or no player it
     * returns an empty URL and 0.
     */
    public VideoTimestamp getTimestamp() {
        if ((videoWrapper != null) && (player != null)) {
            final long currentPosition = player.getCurrentPosition();

            if (lastPosition != currentPosition) {
                return new VideoTimestamp(videoWrapper.getVideoUrl(), player.getCurrentPosition());
            } else {
                return new VideoTimestamp(videoWrapper.getVideoUrl(), 0L);
            }
        } else {
            return new VideoTimestamp("", 0L);
        }
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return videoAdPlayer;
    }

    /**
     * Builds the analytics label for the video-view event. Any section that is not a videoBlock
     * reports its title. A videoBlock reports the first of live stream, stream or clips feed that
     * it has, and "unknown" if it has none. The section and its layoutType must be non-null.
     */
    public String getVideoMetadata(final Section section) {
        String label = "unknown";
        if (!section.layoutType.equalsIgnoreCase("videoBlock")) {
            label = section.title;
        } else if (section.video != null) {
            if (section.video.hasLiveStreamServiceUrl()) {
                label = "auto_play_live_stream";
            } else if (section.video.hasStreamUrl()) {
                label = "auto_play_stream";
            } else if (section.video.hasVideoClipsFeed()) {
                label = "auto_play_feed";
            }
        }
        return label;
    }

    /**
     * The fields are always updated, but the player is only built and prepared when the view is
     * not in state 4 or 5, so a call while playing just refreshes the stored arguments and the
     * title.
     */
    public void initialize(final VideoWrapper videoWrapper, final Section section, final int fullscreenStatus, final boolean play, final boolean mute, final boolean skipAds, final String pageSource, final String contentId) {
        this.videoWrapper = videoWrapper;
        this.section = section;
        this.contentId = contentId;
        this.pageSource = pageSource;
        this.fullscreenStatus = fullscreenStatus;
        this.playWhenReady = play;
        this.skipAds = skipAds;

        // The title comes from the wrapper first, then from a non-empty section title, and
        // otherwise is "unknown".
        if (videoWrapper.getTitle() != null) {
            videoTitle = videoWrapper.getTitle();
        } else if (this.section != null && !TextUtils.isEmpty(this.section.title)) {
            videoTitle = this.section.title;
        } else {
            videoTitle = "unknown";
        }

        playbackControlView.setAnalyticsVideoTitle(videoTitle);

        // skip while content or an ad is already playing
        if (playerState != 4 && playerState != 5) {

            // The layout is applied before the player exists, from the fullscreenStatus just
            // stored.
            updateLayout();

            if (handler == null) {
                handler = new Handler();
            }

            final AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            // The selector and player live until stopPlayer clears them, so repeated initialize
            // calls reuse the same instances.
            if (trackSelector == null) {
                trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            }

            if (player == null) {
                final Clock clock = Clock.DEFAULT;
                final AnalyticsCollector analyticsCollector = new AnalyticsCollector(clock);
                final DefaultLoadControl loadControl = new DefaultLoadControl();
                final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(getContext()).build();
                final DefaultRenderersFactory defaultRenderersFactory = new DefaultRenderersFactory(getContext());

                player = new SimpleExoPlayer.Builder(getContext(), defaultRenderersFactory, trackSelector, null, loadControl, bandwidthMeter, analyticsCollector)
                        .build();

                // Video frames go to the SurfaceView from the inflated layout.
                player.setVideoSurfaceView(surfaceView);
            }

            // Routes subtitle cues to onCues, which hands them to the SubtitleView.
            player.addTextOutput(this);

            Advertising.VideoAd videoAdNetwork;
            boolean hasAdTagUri = false;
            String adTagUri = "";

            // An ad tag exists only when advertising is enabled in the app config, a pre-roll
            // network is configured, and its vastUrl is not empty.
            if (AppUtils.isAdEnabled(AppConfigManager.getInstance().getAppConfig().advertising) &&
                    (videoAdNetwork = AdNetworkProvider.getPreRollVideoAdNetwork()) != null) {

                adTagUri = videoAdNetwork.vastUrl;
                hasAdTagUri = !TextUtils.isEmpty(adTagUri);
            }

            // An ad is requested only if the caller did not skip ads, a tag exists, no ad has been
            // seen yet and no ad is already loading. If play is false, the ad waits: the view
            // moves to state 3, and the play button's initialize call requests the ad later.
            if (!skipAds && hasAdTagUri && !adSeen && !isLoading()) {
                adsLoader = new AdsLoader(getContext(), this, playerFrame);

                // Load ads
                if (play) {
                    setMute(mute);
                    adsLoader.requestAds(adTagUri, contentId);
                    updatePlayerState(1);
                } else {
                    updatePlayerState(3);

                    loadPlaceholder(videoWrapper.getPlaceholderImageUrl());
                }

                // Assigned here so its description can be set; the stream or non-stream lookup
                // further down reassigns it.
                fullscreenButton = findViewById(ViewIds.fullscreenButton);
                fullscreenButton.setContentDescription(getContext().getString(StringRes.fullscreenDescription));

            } else {
                loadPlaceholder(videoWrapper.getPlaceholderImageUrl());
            }

            userAgent = Util.getUserAgent(getContext(), getResources().getString(StringRes.appName));

            // attach a video
            if (videoWrapper.getVideoType() == 0) {
                liveBadge.setVisibility(videoWrapper.isLive() ? View.VISIBLE : View.GONE);
                final Uri uri = Uri.parse(videoWrapper.getVideoUrl() != null ? videoWrapper.getVideoUrl() : "");
                final DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(getContext(), userAgent);

                mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

                // A TTML subtitle file is loaded as one sample of unknown duration and merged with
                // the video source. The HTTP source allows 50,000 ms to connect and to read, and
                // follows redirects across protocols.
                if (videoWrapper != null && videoWrapper.getSubtitleURL() != null) {
                    final Uri subtitleUri = Uri.parse(videoWrapper.getSubtitleURL());
                    final Format format = Format.createContainerFormat(null, MimeTypes.APPLICATION_TTML,
                            MimeTypes.APPLICATION_TTML, "", "", -1, 0, 0, "");
                    final MediaSource subtitleMediaSource = new SingleSampleMediaSource.Factory(
                            new DefaultDataSourceFactory(getContext(), null,
                                    new DefaultHttpDataSourceFactory(
                                            Util.getUserAgent(getContext(), "GSYExoSubTitlePlayer"),
                                            new DefaultBandwidthMeter.Builder(getContext()).build(),
                                            50 * 1000,
                                            50 * 1000,
                                            true)))
                            .createMediaSource(
                                    subtitleUri,
                                    format,
                                    C.TIME_UNSET);

                    mediaSource = new MergingMediaSource(mediaSource, subtitleMediaSource);
                }
                playbackControlView.setPlayer(player);
                player.addListener(this);

            } else {
                liveBadge.setVisibility(View.GONE);
                final Uri uri = Uri.parse(videoWrapper.getVideoUrl() != null ? videoWrapper.getVideoUrl() : "");
                mediaSource = new ProgressiveMediaSource.Factory(createDataSourceFactory()).createMediaSource(uri);
                playbackControlView.setPlayer(player);
                player.addListener(this);
            }

            // Streams and other videos use different caption and fullscreen buttons in the layout.
            if (videoWrapper.isStream()) {
                captionButton = findViewById(ViewIds.streamCaptionButton);
                fullscreenButton = findViewById(ViewIds.streamFullscreenButton);
            } else {
                captionButton = findViewById(ViewIds.captionButton);
                fullscreenButton = findViewById(ViewIds.fullscreenButton);
            }

            // While an ad is loading, content is not prepared; resumeContentAfterAdPlayback
            // prepares it after the ad.
            if (isLoading()) {
                return;
            }

            // State 0 shows the spinner over the placeholder until onRenderedFirstFrame moves the
            // view to 2, 3 or 4.
            updatePlayerState(0);

            setPlayWhenReady(play);
            fallbackPending = true;
            player.prepare(mediaSource);
            // Seeks to the saved start, for example the position recorded before going fullscreen,
            // or 0 after content has ended.
            player.seekTo(videoWrapper.getStartTime());

            player.addVideoListener(this);

            if (play) {
                if (playerManagerRef != null) {
                    final PlayerManager manager = playerManagerRef.get();
                    if (manager != null) {
                        // The manager is told only when this view has a tag set.
                        if (getTag() != null) {
                            manager.notifyPlayersWhichCurrentlyPlaying(this);
                        }
                    }
                }
            }

            // The mute choice is reapplied now that the player exists.
            setMute(mute);

            Log.i(FranklyVideoView.class.getSimpleName(), "Player initialized");
        }
    }

    /**
     * Creates the adapter through which IMA drives ads on this view's own ExoPlayer, plus the
     * provider that reports content progress to IMA.
     */
    public void initializeAds() {
        videoAdPlayer = new VideoAdPlayer() {
            @Override
            public void addCallback(VideoAdPlayerCallback callback) {
                adCallbacks.add(callback);
            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                // Returns null with no player, and "not ready" while the duration is still unknown
                // or zero.
                if (player != null) {
                    final long duration = player.getDuration();
                    if (duration <= 0) {
                        return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                    }
                    return new VideoProgressUpdate(player.getCurrentPosition(), player.getDuration());
                } else {
                    return null;
                }
            }

            @Override
            public void loadAd(String adUri) {
                liveBadge.setVisibility(View.GONE);

                captionButton = findViewById(ViewIds.captionButton);
                fullscreenButton = findViewById(ViewIds.fullscreenButton);

                if (player != null) {
                    updatePlayerState(1);
                    final Uri uri = Uri.parse(adUri);
                    mediaSource = new ProgressiveMediaSource.Factory(createDataSourceFactory()).createMediaSource(uri);
                    player.addListener(FranklyVideoView.this);
                    setPlayWhenReady(true);
                    player.prepare(mediaSource);
                    fallbackPending = true;
                }
            }

            @Override
            public void pauseAd() {
                pausePlayback();
            }

            @Override
            public void playAd() {
                // Only marks the state as 5; playback was already requested in loadAd or resumeAd.
                updatePlayerState(5);
            }

            @Override
            public void removeCallback(VideoAdPlayerCallback callback) {
                adCallbacks.remove(callback);
            }

            @Override
            public void resumeAd() {
                // Sets state 5 before asking for playback, so updateProgressTracking keeps content
                // tracking off.
                playAd();
                setPlayWhenReady(true);
            }

            @Override
            public void stopAd() {
                // Releases the whole player; content playback later builds a new one through
                // initialize.
                stopPlayer();
            }
        };

        contentProgressProvider = new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                // Reports "not ready" while the content duration is unknown or zero, otherwise the
                // current position and duration.
                if (player.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(player.getCurrentPosition(), player.getDuration());
            }
        };
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Needs a videoWrapper, so initialize must have run before any configuration change
        // reaches the view.
        if (videoWrapper.isStream()) {
            liveBadge.setVisibility(videoWrapper.isLive() ? VISIBLE : GONE);
        }

        final int orientation = getResources().getConfiguration().orientation;

        boolean isPortrait = false;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        }

        // In in-place mode, turning to landscape while content or an ad plays goes fullscreen
        // automatically, and every other case goes back inline. Mode 0 always uses status 1, and
        // mode 1 always goes inline.
        if (fullscreenMode == 2) {
            if (!isPortrait) {
                if (playerState == 4 || playerState == 5) {
                    fullscreenStatus = 2;
                } else {
                    fullscreenStatus = 0;
                }
            } else {
                fullscreenStatus = 0;
            }
        } else if (fullscreenMode == 0) {
            fullscreenStatus = 1;
        } else {
            fullscreenStatus = 0;
        }

        updateLayout();
    }

    @Override
    public void onCues(List<Cue> cues) {
        if (subtitleView != null) {
            // Hands subtitle cues straight to the on-screen SubtitleView.
            subtitleView.onCues(cues);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException throwable) {
        // a null error means the previous error was cleared
        if (throwable == null) {
            return;
        }
        // While an ad is loading or playing, the error goes only to the IMA callbacks, and content
        // handling stops there.
        if (playerState == 1 || playerState == 5) {
            for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
                callback.onError();
            }
            return;
        }
        if (fallbackPending) {
            // A null fallback URL becomes an empty URI. The retry starts from the saved start time
            // and clears the flag, so the next content error shows the dialog.
            final Uri uri = Uri.parse(videoWrapper.getFallbackVideoUrl() != null ? videoWrapper.getFallbackVideoUrl() : "");
            mediaSource = new ProgressiveMediaSource.Factory(createDataSourceFactory()).createMediaSource(uri);
            player.prepare(mediaSource);
            player.seekTo(videoWrapper.getStartTime());
            fallbackPending = false;
        } else {
            try {
                // Tapping OK releases the player and shows the play button. Any exception from
                // building or showing the dialog is printed and swallowed.
                new AlertDialog.Builder(getContext())
                        .setCancelable(true)
                        .setTitle("Error Loading")
                        .setMessage("Sorry, there was an error loading this video.")
                        .setPositiveButton(StringRes.okButton, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                stopPlayer();
                            }
                        })
                        .show();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPlayerStateChanged(final boolean shouldPlay, final int state) {
        // Tracking follows every player state change, so pausing or buffering-to-play changes
        // start or stop the tracker.
        updateProgressTracking(shouldPlay);

        if (state == Player.STATE_ENDED) {
            // When content ends, the position is recorded for getTimestamp, the screen is allowed
            // to sleep and the play button returns.
            if (playerState == 4) {
                lastPosition = player.getCurrentPosition();
                setKeepScreenOn(false);
                updatePlayerState(3);
            } else if (playerState == 5) { // ad finished
                // adSeen is set inside the loop, so it becomes true only if at least one IMA
                // callback is registered.
                for (VideoAdPlayer.VideoAdPlayerCallback callback : adCallbacks) {
                    callback.onEnded();
                    adSeen = true;
                }
            }

            // These resets run for an ad's end as well, so content prepared after the ad starts
            // from 0.
            videoWrapper.setStartTime(0);
            videoWrapper.setResume(false);

            if (playerManagerRef != null) {
                final PlayerManager manager = playerManagerRef.get();
                if (manager != null) {
                    manager.removeTimestamp(videoWrapper.getVideoUrl());
                }
            }

            stopProgressTracking();
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        // Acts only in state 0, so only the first content frame counts; ad frames arrive in state
        // 1 or 5 and are ignored.
        if (playerState == 0) {
            // Muted autoplay gives 2, playing with sound gives 4, and prepared but not playing
            // gives 3. For example, play true and muted true gives 2, and a later tap moves it to
            // 4.
            final int updatedPlayerState = playWhenReady ? (muted ? 2 : 4) : 3;
            updatePlayerState(updatedPlayerState);

            setupSubtitles();

            final String sectionTitle;
            if (section != null && !TextUtils.isEmpty(section.title)) {
                sectionTitle = section.title;
            } else {
                sectionTitle = "unknown";
            }

            // The view event is sent only for a start at position 0, not for a resumed position.
            if (player.getCurrentPosition() == 0) {
                if (section == null) {
                    AnalyticsTracker.instance.trackOldSchemaViewVideo("video_report", videoTitle);
                } else {
                    AnalyticsTracker.instance.trackOldSchemaViewVideo(getVideoMetadata(section), videoTitle);
                }
            }

            // The resume flag set before going fullscreen suppresses the open event when playback
            // continues.
            if (videoWrapper != null && !videoWrapper.isResume()) {
                if (videoWrapper.isLive()) {
                    AnalyticsTracker.instance.trackLiveFeedOpen(pageSource);
                } else {
                    final String viewOpenSource = tapStarted ? "tap" : "autoplay";

                    AnalyticsTracker.instance.trackVideoOpen(sectionTitle, videoTitle, String.valueOf(videoWrapper.getId()), viewOpenSource, pageSource, videoWrapper.getAffiliateNumber());
                }
            }
        }
    }

    /**
     * Consumes every touch and acts only on ACTION_UP. The state 4 block runs before the state 2
     * block, so a tap that moves the view from 2 to 4 does not also toggle the controls on the
     * same event.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (playerState == 4) {
                // For a playing stream, the pause controls show unless the user paused; for other
                // videos, the tap toggles playbackControlView.
                if (videoWrapper.isStream()) {
                    if (!userPaused) {
                        playButton.setVisibility(GONE);
                        setPauseVisibility(false);
                    }
                } else {
                    if (playbackControlView.isVisible()) {
                        playbackControlView.hide();
                    } else {
                        playbackControlView.show();
                    }
                }
            }
            // A tap on muted autoplay unmutes, shows the controls and marks the view as playing
            // with sound.
            if (playerState == 2) {
                userPaused = false;
                toggleMute();

                if (videoWrapper.isStream()) {
                    setPauseVisibility(false);
                } else {
                    if (hasSubtitleTrack) {
                        captionButton.setVisibility(View.VISIBLE);
                    }
                    playbackControlView.show();
                }

                updatePlayerState(4);
            }
        }

        return true;
    }

    /**
     * These Player and VideoListener callbacks are required by the interfaces and need no handling
     * here.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    public void pauseContentForAdPlayback() {
    }

    /**
     * Does nothing without a player. The field is also updated so resumeContentAfterAdPlayback and
     * onRenderedFirstFrame see that playback was requested.
     */
    public void play() {
        if (player != null) {
            setPlayWhenReady(true);
            playWhenReady = true;
        }
    }

    /**
     * Re-installs the click listener in whichever mode matches the stored fragment; the in-place
     * path also clears the button's selected state.
     */
    public void reEnableFullscreenButton() {
        if (fullscreenButton == null) {
            return;
        }

        fullscreenButton.setVisibility(View.VISIBLE);

        if (fragment != null) {
            enableFullscreenButtonVideoActivity(fragment);
        } else {
            enableFullscreenButtonNoVideoActivity();
        }
    }

    /**
     * Ad calls are aborted before the player is released.
     */
    public void release() {
        Log.i(this.getClass().getSimpleName(), "Player released");

        abortAdCalls();
        stopPlayer();
    }

    /**
     * Keeps the section and pageSource stored from the earlier initialize.
     */
    public void resume(final VideoWrapper videoWrapper, final int fullscreenStatus, final boolean play, final boolean mute, final boolean skipAds, final String contentId) {
        initialize(videoWrapper, section, fullscreenStatus, play, mute, skipAds, pageSource, contentId);
    }

    public void resumeContentAfterAdPlayback() {
        // Forcing state 0 first lets initialize pass its state 4 and 5 guard even after an ad has
        // played. Ads are skipped this time, and the stored play and mute choices are reused.
        updatePlayerState(0);
        initialize(videoWrapper, section, fullscreenStatus, playWhenReady, muted, true, pageSource, contentId);
    }

    public void setFullScreenListener(final FullScreenListener l) {
        fullScreenListener = l;
    }

    public void setLoadingViewShowing(final boolean showing) {
        loadingView.setVisibility(showing ? View.VISIBLE : View.GONE);
    }

    public void setPlayerManager(final PlayerManager manager) {
        // Wrapped weakly; passing null leaves a reference whose get() returns null, so the manager
        // calls are skipped.
        this.playerManagerRef = new WeakReference<>(manager);
    }

    public void setSeenAd(final boolean seenAd) {
        // Lets a caller pass on whether the ad was already seen, so initialize does not request it
        // again.
        adSeen = seenAd;
    }

    public void setStartPlayByTap() {
        tapStarted = true;
    }

    /**
     * Needs captionButton assigned by initialize. INVISIBLE keeps the subtitle area's space in the
     * layout.
     */
    public void setSubtitleActivated(final boolean activate) {
        captionButton.setSelected(activate);

        if (activate) {
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.INVISIBLE);
        }
    }

    public boolean shouldSaveTimestamp() {
        // Streams have no position worth saving; callers need a videoWrapper to be set.
        return !videoWrapper.isStream();
    }

    public void tappedDuringAd() {
        // Because setPauseVisibility(false) toggles, repeated taps during an ad show and hide the
        // pause and mute buttons, unless the play button is showing.
        if (playButton.getVisibility() != View.VISIBLE) {
            setPauseVisibility(false);
        }
    }

    /**
     * States 0 and 1 show the same overlays. States 2, 4 and 5 keep the screen on, while state 3
     * does not clear that itself; stopPlayer and the content-end path do. Entering 4 clears
     * lastPosition so getTimestamp reports the live position. Any other value only sets the field.
     */
    public void updatePlayerState(final int state) {
        playerState = state;
        switch (state) {
            case 0:
                pausedView.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                placeholderImage.setVisibility(View.VISIBLE);
                break;
            case 1:
                pausedView.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                placeholderImage.setVisibility(View.VISIBLE);
                break;
            case 2:
                pausedView.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                placeholderImage.setVisibility(View.GONE);
                setKeepScreenOn(true);
                break;
            case 3:
                pausedView.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                placeholderImage.setVisibility(View.VISIBLE);
                break;
            case 4:
                pausedView.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                placeholderImage.setVisibility(View.GONE);
                setKeepScreenOn(true);
                lastPosition = -1;
                break;
            case 5:
                pausedView.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                placeholderImage.setVisibility(View.GONE);
                setKeepScreenOn(true);
                break;
        }
    }

    /**
     * Within this view only notifyPlayersWhichCurrentlyPlaying and removeTimestamp are called; the
     * other methods are for the manager's other callers.
     */
    public interface PlayerManager {

        void notifyPlayersWhichCurrentlyPlaying(FranklyVideoView videoView);

        void pauseCurrentlyPlayingVideoView();

        void removeTimestamp(String videoUrl);

        void resumeCurrentlyPlayingVideoView();

        void setCurrentlyPlayingVideoView(FranklyVideoView videoView);
    }

    /**
     * Re-posts itself every second until stopProgressTracking removes it, and reports each tenth
     * of progress at most once per bitmap. Any tenth the position skips, for example through a
     * seek, is never reported.
     */
    private class ProgressTracker implements Runnable {

        @Override
        public void run() {
            final long position = player == null ? 0 : player.getCurrentPosition();
            // Past the first second, one second is added, so the last tenth can fire on the tick
            // before the end. For example, with a duration of 60000 ms, a position of 59500 gives
            // 60500, which is bucket 10.
            final long roundedPosition = position + (position < 1000 ? 0 : 1000);
            final long duration = player == null ? 0 : player.getDuration();

            if (duration > 0) {
                final double progress = 1.0 * roundedPosition / duration;
                // With a duration of 60000 ms and a position of 29500, the rounded value 30500
                // gives 0.508, which is bucket 5, so 50 % is reported once bit 5 is found clear.
                final int progressBucket = (int) Math.floor(progress * 10);
                final int progressBitmap = videoWrapper.getVideoProgressBitmap();
                final boolean shouldTrackProgress = ((progressBitmap >> progressBucket) & 1) == 0;

                if (shouldTrackProgress) {
                    videoWrapper.setVideoProgressBitmap(progressBitmap | (1 << progressBucket));

                    final int progressInPercent = progressBucket * 10;

                    // On short videos the added second can push the bucket above 10; its bit is
                    // still set, but nothing is reported. For example, 2400 / 1500 gives bucket
                    // 16, which is 160 %.
                    if (progressInPercent <= 100) {
                        final AnalyticsTracker analytics = AnalyticsTracker.instance;
                        // The duration is sent in whole seconds.
                        analytics.trackVideoProgress(videoTitle, progressInPercent, duration / 1000);

                        if (progressInPercent == 100) {
                            analytics.trackVideoComplete(videoTitle);
                        }
                    }
                }
            }

            // Posted even when the duration is still unknown, so tracking begins once the player
            // reports one.
            postDelayed(this, 1000);
        }
    }
}
