package app.mapdraw;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * One item drawn on the canvas map: where (microdegrees) and how (colour, label, heading of its arrow, icon).
 */
public class DrawContext {
    /**
     * Microdegrees, that is degrees × 1,000,000: 48.1374° is 48137400.
     */
    public final int latitudeE6;
    public final int longitudeE6;
    public int color = Color.RED;
    public String label;
    public float heading;
    public Bitmap icon;

    public DrawContext(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }
}
