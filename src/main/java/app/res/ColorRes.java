/*
 * Gathers colour resource ids under readable names as public static final ints, so callers can
 * refer to a colour through this class instead of through R. Most fields copy the R.color id of
 * the same name, and three hold literal values.
 */
package app.res;

/**
 * Silences the IDE inspection that would otherwise suggest narrowing the visibility of these
 * public constants.
 */
@SuppressWarnings("WeakerAccess")
public final class ColorRes {

    /**
     * These three hold literal ints written in this file rather than values read from R, so they
     * keep these numbers whatever R holds.
     */
    public static final int colorAccent = 0x7f050002;
    public static final int colorPrimaryText = 0x7f050006;
    public static final int colorSecondaryText = 0x7f050008;

    /**
     * From here on, each field copies the R.color id of the same name, so it follows whatever
     * value R holds for that name.
     */
    public static final int colorPrimary = R.color.colorPrimary;
    public static final int container_color_primary = R.color.container_color_primary;
    public static final int defaultCategoryColor = R.color.defaultCategoryColor;
    public static final int default_primary_background = R.color.default_primary_background;
    public static final int divider = R.color.divider;
    public static final int location_icon_fresh = R.color.location_icon_fresh;
    public static final int location_icon_normal = R.color.location_icon_normal;
    public static final int location_status_background = R.color.location_status_background;
    public static final int option_header = R.color.option_header;
    public static final int option_item = R.color.option_item;
    public static final int pageMarginColor = R.color.pageMarginColor;
    public static final int slideTextBackground = R.color.slideTextBackground;
    public static final int slideshowBackground = R.color.slideshowBackground;
    public static final int slideshowButtonBackground = R.color.slideshowButtonBackground;
    public static final int slideshowPagerBackground = R.color.slideshowPagerBackground;
    public static final int text_color_accent = R.color.text_color_accent;
    public static final int text_color_primary = R.color.text_color_primary;
    public static final int text_color_secondary = R.color.text_color_secondary;
    public static final int text_color_tertiary = R.color.text_color_tertiary;
}
