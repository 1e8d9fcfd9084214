/*
 * Immutable style fixed at construction. Two switches say whether the polygon is filled and
 * whether it is outlined, and the colour and width fields carry the values for each. Colours and
 * width are stored whatever the switches say, so a disabled fill still reports its fill colour.
 */
package com.belronor.android.framework.map.settings.geodata;

/** Fill and stroke of a watch/warning polygon. */
public class PolygonOverlayStyle {

    private final boolean fill;
    private final boolean stroke;
    private final int fillColor;
    private final int strokeColor;
    private final int strokeWidth;

    public PolygonOverlayStyle(final boolean fill, final boolean stroke, final int fillColor, final int strokeColor,
            final int strokeWidth) {
        this.fill = fill;
        this.stroke = stroke;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
    }

    public boolean isFill() {
        return this.fill;
    }

    public boolean isStroke() {
        return this.stroke;
    }

    public int getFillColor() {
        return this.fillColor;
    }

    public int getStrokeColor() {
        return this.strokeColor;
    }

    public int getStrokeWidth() {
        return this.strokeWidth;
    }
}
