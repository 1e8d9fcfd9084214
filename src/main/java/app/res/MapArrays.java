/*
 * Names the array resource ids used for map options, copied from R.array. Labels and values come
 * in pairs that share a prefix, except trafficTrackingValues, which has no labels field.
 */
package app.res;

/** Resource ids of the app, read from the aapt-made R. */
public final class MapArrays {

    /**
     * This is an id, not the array; read the array with Resources.getStringArray.
     */
    public static final int mapTypeLabels = R.array.mapTypeLabels;
    public static final int mapTypeValues = R.array.mapTypeValues;
    public static final int overlayLabels = R.array.overlayLabels;
    public static final int overlayValues = R.array.overlayValues;
    public static final int spinnerOverlayLabels = R.array.spinnerOverlayLabels;
    public static final int spinnerOverlayValues = R.array.spinnerOverlayValues;
    public static final int trafficLayerLabels = R.array.trafficLayerLabels;
    public static final int trafficLayerValues = R.array.trafficLayerValues;
    public static final int trafficTrackingValues = R.array.trafficTrackingValues;
}
