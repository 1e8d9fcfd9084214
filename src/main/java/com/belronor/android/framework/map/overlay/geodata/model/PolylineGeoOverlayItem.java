package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import app.map.overlay.OverlayImage;

/** Item of a polyline geo object (a front), drawn as its line plus symbols along it. */
public abstract class PolylineGeoOverlayItem extends AbstractGeoOverlayItem {

    PolylineGeoOverlayItem(final Parcel source) {
        super(source);
    }

    PolylineGeoOverlayItem(final PolylineGeoObject geoObject) {
        super(geoObject);
    }

    public abstract int resolveColor(Context context);

    public abstract float resolveStrokeWidth(Resources resources);

    /** @return the effect of the line (e.g. dashes), null for a plain line */
    public PathEffect createPathEffect() {
        return null;
    }

    /** @return the object's points in the image */
    List<PointF> project(final OverlayImage image) {
        // The constructor takes a PolylineGeoObject, so this cast holds for items built from one.
        final List<LatLng> points = ((PolylineGeoObject) getGeoObject()).getPoints().getPoints();
        final List<PointF> result = new ArrayList<PointF>(points.size());
        for (final LatLng point : points) {
            // New points rather than pooled ones, because the returned list outlives this call.
            // The list keeps the order of the object's points.
            final PointF projected = new PointF();
            image.setLatLngAt(point, projected);
            result.add(projected);
        }
        return result;
    }
}
