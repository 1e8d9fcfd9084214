/*
 * Declares the drawing strategy of geo overlay items, Parcelable like the items.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcelable;

import app.map.core.ServiceLocator;
import app.map.overlay.Cancelable;
import app.map.overlay.OverlayImage;

public interface GeoOverlayItemDrawer extends Parcelable {

    /**
     * Draws the item into the image's canvas at this zoom and scale, checking cancel.
     */
    void draw(GeoOverlayItem item, int zoom, OverlayImage image, Cancelable cancel, Canvas canvas, double scale,
            ServiceLocator serviceLocator, Context context);
}
