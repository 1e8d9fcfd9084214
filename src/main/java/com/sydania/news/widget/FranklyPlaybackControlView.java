/*
 * Wraps the player's play and pause commands to send an analytics event for the current video
 * title before the command runs.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerControlView;

import app.analytics.AnalyticsTracker;

/** ExoPlayer's control view (seek bar, times, play/pause) that reports play and pause of the named video. */
public class FranklyPlaybackControlView extends PlayerControlView
{
    private String analyticsVideoTitle;

    public FranklyPlaybackControlView(Context context)
    {
        this(context, null);
    }

    public FranklyPlaybackControlView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Play-when-ready true is recorded as a play and false as a pause. The title passed is
        // whatever was last set, which may be null.
        setControlDispatcher(new DefaultControlDispatcher()
        {
            @Override
            public boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady)
            {
                if (playWhenReady)
                {
                    AnalyticsTracker.instance.trackVideoPlay(analyticsVideoTitle);
                }
                else
                {
                    AnalyticsTracker.instance.trackVideoPause(analyticsVideoTitle);
                }
                // Always delegates afterwards, so the player state still changes after the event
                // is sent.
                return super.dispatchSetPlayWhenReady(player, playWhenReady);
            }
        });
    }

    public void setAnalyticsVideoTitle(String title)
    {
        this.analyticsVideoTitle = title;
    }
}
