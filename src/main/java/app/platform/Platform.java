package app.platform;

/**
 * Platform a video rendition is chosen for (VideoItem picks by bitrate for ANDROID).
 */
public enum Platform
{
    /**
     * The only constant, so every Platform value is ANDROID.
     */
    ANDROID
}
