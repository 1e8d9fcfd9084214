/*
 * A WebView that remembers its chrome client when that client is a VideoEnabledWebChromeClient, so
 * callers can ask the view itself whether a page video is fullscreen.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** A WebView whose HTML5 videos can go fullscreen through a {@link VideoEnabledWebChromeClient}. */
public class VideoEnabledWebView extends WebView
{
    private VideoEnabledWebChromeClient videoEnabledWebChromeClient;

    public VideoEnabledWebView(Context context)
    {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /** Whether a video of the page is shown fullscreen. */
    public boolean isVideoFullscreen()
    {
        // False when no such client was ever set; otherwise this is the client's own flag.
        return videoEnabledWebChromeClient != null && videoEnabledWebChromeClient.isVideoFullscreen();
    }

    @Override
    public void setWebChromeClient(WebChromeClient client)
    {
        if (client instanceof VideoEnabledWebChromeClient)
        {
            this.videoEnabledWebChromeClient = (VideoEnabledWebChromeClient) client;
        }
        // Every client, matching or not, is still passed on to the WebView.
        super.setWebChromeClient(client);
    }
}
