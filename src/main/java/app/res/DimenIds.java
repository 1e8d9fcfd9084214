/*
 * Collects dimension resource ids under readable names, one field per R.dimen entry, for code that
 * looks up text sizes, row heights, margins and paddings through this class.
 */
package app.res;

/** Resource ids of the app, read from the aapt-made R. */
public final class DimenIds {

    /**
     * Each value is a resource id, not a size; resolve it with Resources.getDimension or
     * getDimensionPixelSize to get the actual measure in pixels.
     */
    public static final int byline_text_size = R.dimen.byline_text_size;
    public static final int calloutProgressHeight = R.dimen.calloutProgressHeight;
    public static final int daily_forecast_row_height = R.dimen.daily_forecast_row_height;
    public static final int menuItemPadding = R.dimen.menuItemPadding;
    public static final int option_header_text_size = R.dimen.option_header_text_size;
    public static final int option_item_text_size = R.dimen.option_item_text_size;
    public static final int pageMargin = R.dimen.pageMargin;
    public static final int slideshowButtonMargin = R.dimen.slideshowButtonMargin;
    public static final int slideshowButtonPadding = R.dimen.slideshowButtonPadding;
    public static final int titleImageMaxWidth = R.dimen.titleImageMaxWidth;
    public static final int updated_suffix_text_size = R.dimen.updated_suffix_text_size;
    public static final int weather_video_padding = R.dimen.weather_video_padding;
}
