/*
 * Plays one video, extending AppCompatActivity rather than the shared base. onCreate reads the
 * video, section, screen context, ad target and seen-ad flag from extras written by newIntent. The
 * player is released on every pause and initialized again on every resume, with an ad-skip
 * decision computed each time. finish() returns the stop position as the activity result, and a
 * screen view is tracked on each start.
 */
package com.sydania.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.sydania.news.model.config.Section;
import com.sydania.news.widget.FranklyVideoView;
import com.sydania.news.widget.VideoWrapper;

import app.analytics.AnalyticsTracker;

import app.res.LayoutRes;
import app.res.StringRes;
import app.res.ViewIds;

import app.text.StringUtils;

public final class FranklyVideoActivity extends AppCompatActivity
{
    private static final String ARG_AD_TARGET = "arg_ad_target";
    private static final String ARG_SEEN_AD = "arg_seen_ad";
    private static final String ARG_VIDEO_DATA = "arg_video_data";
    private static final String ARG_SECTION = "arg_section";
    private static final String ARG_SCREEN_CONTEXT = "arg_video_screen_context";

    private VideoWrapper videoData;
    private Section section;
    private FranklyVideoView videoView;
    private String screenContext;
    private String adTarget;
    private boolean seenAd;

    /**
     * Both the close button and any other finish go through here, so the caller always receives
     * the position under "arg_stop_position". The method needs videoView, which onCreate assigns.
     */
    @Override
    public void finish()
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("arg_stop_position", videoView.getTimestamp());
        setResult(Activity.RESULT_OK, returnIntent);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityFranklyVideo);

        // The extras must be present, and their keys must match those written by newIntent.
        Bundle arguments = this.getIntent().getExtras();
        videoData = arguments.getParcelable(ARG_VIDEO_DATA);
        section = arguments.getParcelable(ARG_SECTION);
        screenContext = arguments.getString(ARG_SCREEN_CONTEXT);
        adTarget = arguments.getString(ARG_AD_TARGET);
        seenAd = arguments.getBoolean(ARG_SEEN_AD);
        videoView = (FranklyVideoView) findViewById(ViewIds.videoView);

        final ImageButton backButton = (ImageButton) findViewById(ViewIds.closeButton);
        backButton.setContentDescription(this.getString(StringRes.close));
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Releasing here means onResume has to build the player again from scratch.
        videoView.release();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Ads are skipped if one was already seen. Otherwise: an own-hosted video with a section
        // follows the section's showAds(); any other video with a section whose layoutType is not
        // "videoBlock" plays ads; with no section, or a non-own-hosted video in a "videoBlock"
        // section, ads stay skipped.
        boolean skipAds = true;
        if (!seenAd)
        {
            boolean isOwnHosted = videoData.getVideoType() == 0;
            if (section != null && isOwnHosted)
            {
                skipAds = !section.showAds();
            }
            else if (section != null && !StringUtils.equals(section.layoutType, "videoBlock"))
            {
                skipAds = false;
            }
        }
        videoView.initialize(videoData, section, 1, true, false, skipAds, screenContext, adTarget);
        videoView.disableFullscreenButton();
        videoView.setStartPlayByTap();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        String id = String.valueOf(videoData.getId());
        String title;

        // Only null falls through, so an empty video title is still used. The section title must
        // be non-empty, and "unknown" is the last fallback.
        if (videoData.getTitle() != null)
        {
            title = videoData.getTitle();
        }
        else if (section != null && !TextUtils.isEmpty(section.title))
        {
            title = section.title;
        }
        else
        {
            title = "unknown";
        }
        AnalyticsTracker.INSTANCE.trackScreenViewVideo(id, title);
    }

    /**
     * Builds the intent with every extra that onCreate reads back. seenAd lets a caller that
     * already showed an ad skip ads here.
     */
    public static Intent newIntent(
            Context context,
            VideoWrapper videoData,
            Section section,
            String screenContext,
            String adTarget,
            boolean seenAd)
    {
        Intent intent = new Intent(context, FranklyVideoActivity.class);
        return intent.putExtra(FranklyVideoActivity.ARG_VIDEO_DATA, videoData)
                .putExtra(FranklyVideoActivity.ARG_SECTION, section)
                .putExtra(FranklyVideoActivity.ARG_SCREEN_CONTEXT, screenContext)
                .putExtra(FranklyVideoActivity.ARG_AD_TARGET, adTarget)
                .putExtra(FranklyVideoActivity.ARG_SEEN_AD, seenAd);

    }
}
