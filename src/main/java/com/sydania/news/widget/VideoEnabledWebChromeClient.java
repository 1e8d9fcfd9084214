/*
 * Moves an HTML5 video from a web page into a separate container view when the page asks for
 * fullscreen, and back again. onShowCustomView stores the video view and its callback, hides the
 * non-video content and shows the container. onHideCustomView undoes this in reverse and clears
 * that state, and both methods report the change to the optional listener. onBackPressed lets the
 * activity end fullscreen through the same path.
 */
package com.sydania.news.widget;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows the HTML5 video of a {@link VideoEnabledWebView} fullscreen: the video's view is put into the activity's
 * video container, and the rest of the activity is hidden until the video leaves fullscreen or Back is pressed.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient
{
    /** Told when the video enters or leaves fullscreen. */
    public interface OnToggledFullscreenListener
    {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View activityNonVideoView;
    private final ViewGroup activityVideoView;
    private final View loadingView;
    private final VideoEnabledWebView webView;

    /**
     * True only between a handled onShowCustomView and the matching onHideCustomView; it guards
     * against hiding twice.
     */
    private boolean isVideoFullscreen;
    private View videoViewContainer;
    private CustomViewCallback videoViewCallback;
    private OnToggledFullscreenListener toggledFullscreenCallback;

    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView,
                                       VideoEnabledWebView webView)
    {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
        this.webView = webView;
    }

    public boolean isVideoFullscreen()
    {
        return isVideoFullscreen;
    }

    public void setOnToggledFullscreen(OnToggledFullscreenListener callback)
    {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback)
    {
        // Without a container the video cannot be shown, so the callback is told at once that the
        // custom view is hidden and the page stays inline.
        if (activityVideoView == null)
        {
            callback.onCustomViewHidden();
            return;
        }
        isVideoFullscreen = true;
        videoViewContainer = view;
        videoViewCallback = callback;
        activityNonVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null)
        {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView()
    {
        // Both the WebView and onBackPressed may call this, so a second call after the video is
        // already hidden returns early.
        if (!isVideoFullscreen)
        {
            return;
        }
        activityVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.removeView(videoViewContainer);
        activityNonVideoView.setVisibility(View.VISIBLE);
        if (videoViewCallback != null)
        {
            // Lets the WebView know the custom view is gone so that its own fullscreen state ends
            // too.
            videoViewCallback.onCustomViewHidden();
        }
        isVideoFullscreen = false;
        videoViewContainer = null;
        videoViewCallback = null;
        if (toggledFullscreenCallback != null)
        {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView()
    {
        // When a loading view was supplied it is made visible and handed to the WebView to show
        // while the video buffers; otherwise the platform default is used.
        if (loadingView != null)
        {
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        }
        return super.getVideoLoadingProgressView();
    }

    /** Leaves fullscreen on Back; returns whether Back was used for that. */
    public boolean onBackPressed()
    {
        if (isVideoFullscreen)
        {
            onHideCustomView();
            return true;
        }
        return false;
    }
}
