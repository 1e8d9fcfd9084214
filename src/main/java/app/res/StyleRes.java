/*
 * Holds style resource ids: four are copied from R.style, and styleId is set from a literal in a
 * static initializer.
 */
package app.res;

public final class StyleRes {
    public static final int styleId;

    static {
        styleId = 2131820661;
    }

    public static final int LocationAddItem = R.style.LocationAddItem;
    public static final int LocationItem = R.style.LocationItem;
    public static final int LocationStatus = R.style.LocationStatus;
    public static final int LocationStatusSelected = R.style.LocationStatusSelected;
}
