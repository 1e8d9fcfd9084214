// Stand-in for Google IMA's com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate (IMA SDK <= 3.18,
// not served here): a playback position and duration in milliseconds, or "not ready" (-1, -1).
package com.google.ads.interactivemedia.v3.api.player;

public final class VideoProgressUpdate {
    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1L, -1L);

    private final long currentTimeMs;
    private final long durationMs;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        this.currentTimeMs = currentTimeMs;
        this.durationMs = durationMs;
    }
}
