// Stand-in for Google IMA's com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer (IMA SDK <= 3.18): the player
// the app gives the IMA SDK to play ads in (implemented by FranklyVideoView), with the callback it reports to.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
    void loadAd(String url);

    void playAd();

    void pauseAd();

    void resumeAd();

    void stopAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    VideoProgressUpdate getAdProgress();

    interface VideoAdPlayerCallback {
        void onEnded();

        void onError();
    }
}
