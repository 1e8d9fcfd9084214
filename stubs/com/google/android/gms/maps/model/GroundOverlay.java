// Stand-in for Google Maps' com.google.android.gms.maps.model.GroundOverlay (play-services-maps): an image on the
// map, made by GoogleMap.addGroundOverlay; it holds its values, remove() takes it off its map. No drawing.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class GroundOverlay {
    private final Collection<Object> mapShapes;
    private BitmapDescriptor image;
    private final LatLng position;
    private final LatLngBounds bounds;
    private float bearing;
    private float zIndex;
    private float transparency;
    private boolean visible;

    /** Made by the stand-in GoogleMap, which passes the collection of its shapes. */
    public GroundOverlay(GroundOverlayOptions options, Collection<Object> mapShapes) {
        if (options.image == null) {
            throw new IllegalArgumentException("Options doesn't specify an image");
        }
        if (options.location == null && options.bounds == null) {
            throw new IllegalArgumentException("Options doesn't specify a position");
        }
        this.mapShapes = mapShapes;
        this.image = options.image;
        this.position = options.location;
        this.bounds = options.bounds;
        this.bearing = options.bearing;
        this.zIndex = options.zIndex;
        this.transparency = options.transparency;
        this.visible = options.visible;
    }

    public void remove() {
        mapShapes.remove(this);
    }

    public LatLng getPosition() {
        return position != null ? position : bounds.getCenter();
    }

    public void setImage(BitmapDescriptor image) {
        this.image = image;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
