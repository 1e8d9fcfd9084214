// Stand-in for Google IMA's com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider (IMA SDK <= 3.18):
// the content player's progress, asked by the ads loader.
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
