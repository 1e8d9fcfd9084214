package com.sydania.news.widget;

/** Told when a video view enters or leaves fullscreen. */
public interface FullScreenListener
{
    /**
     * Called on entering fullscreen; onCloseFullScreen is its counterpart on leaving.
     */
    void onOpenFullScreen();

    void onCloseFullScreen();
}
