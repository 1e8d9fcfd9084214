package app.mapmodel;

import android.graphics.Color;

/**
 * What the canvas map shows: the top-left corner (microdegrees), the scale and the colours of the map itself.
 */
public class MapModel {
    /**
     * Microdegrees: -122.4194° is -122419400. The default scale is 100 pixels per degree.
     */
    public int latitudeE6;
    public int longitudeE6;
    public float pixelsPerDegree = 100f;
    public int backgroundColor = Color.WHITE;
    public int ringColor = Color.BLUE;
}
