/*
 * Overwrites the fields of the given MapModel with any values set in the view's XML attributes.
 */
package app.maprender;

import android.content.Context;
import android.util.AttributeSet;

import app.mapmodel.MapModel;

/**
 * Reads the map model from the view's XML attributes (app namespace): latitudeE6, longitudeE6, pixelsPerDegree,
 * backgroundColor, ringColor.
 */
public class AttributeLoader {
    /**
     * The res-auto namespace is where an app's own attributes live.
     */
    private static final String NS = "http://schemas.android.com/apk/res-auto";

    private final MapModel model;

    public AttributeLoader(MapModel model) {
        this.model = model;
    }

    public void load(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        // Each default is the model's current value, so a missing attribute leaves that field
        // unchanged.
        model.latitudeE6 = attrs.getAttributeIntValue(NS, "latitudeE6", model.latitudeE6);
        model.longitudeE6 = attrs.getAttributeIntValue(NS, "longitudeE6", model.longitudeE6);
        model.pixelsPerDegree = attrs.getAttributeFloatValue(NS, "pixelsPerDegree", model.pixelsPerDegree);
        model.backgroundColor = attrs.getAttributeIntValue(NS, "backgroundColor", model.backgroundColor);
        model.ringColor = attrs.getAttributeIntValue(NS, "ringColor", model.ringColor);
    }
}
