/*
 * Groups styleable attribute arrays with index constants that name positions inside them, plus
 * aliases of the R.styleable entries for BorderAdUnit and SlideshowView.
 */
package app.res;

/**
 * Styleable resource identifiers.
 */
@SuppressWarnings({"WeakerAccess", "UnusedDeclaration", "SpellCheckingInspection"})
public final class StyleableIds {

    // A one-element array, so its only valid index is 0, the value styleableIndexB holds.
    public static final int[] styleableArrayA = new int[]{2130969122};

    public static final int styleableIndexB = 0;
    // Two entries, so styleableIndexD and styleableIndexE (0 and 1) cover both positions.
    public static final int[] styleableArrayC = new int[]{2130968682, 2130969462};
    public static final int styleableIndexD = 0;
    public static final int styleableIndexE = 1;
    // Twenty-three entries at indices 0 to 22; styleableIndexG is 19 and picks 2130969300, the
    // twentieth value.
    public static final int[] styleableArrayF = new int[]{2130968617, 2130968618, 2130968653, 2130968654, 2130968684,
            2130968821, 2130969226, 2130969227, 2130969256, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273,
            2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969300, 2130969426, 2130969449, 2130969472};
    public static final int styleableIndexG = 19;
    public static final int[] styleableArrayH = new int[]{2130969283};
    public static final int styleableIndexI = 0;

    public static final int[] borderAdUnit = R.styleable.BorderAdUnit;
    public static final int borderAdUnitHeight = R.styleable.BorderAdUnit_borderAdUnitHeight;
    public static final int[] slideshowView = R.styleable.SlideshowView;
    public static final int slideshowViewShowButtons = R.styleable.SlideshowView_slideshowViewShowButtons;
}
