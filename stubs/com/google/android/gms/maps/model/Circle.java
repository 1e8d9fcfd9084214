// Stand-in for Google Maps' com.google.android.gms.maps.model.Circle (play-services-maps): a circle on the map, made
// by GoogleMap.addCircle; it holds its values, remove() takes it off its map. No drawing.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {
    private final Collection<Object> mapShapes;
    private final LatLng center;
    private final double radius;
    private float zIndex;
    private boolean visible;

    /** Made by the stand-in GoogleMap, which passes the collection of its shapes. */
    public Circle(CircleOptions options, Collection<Object> mapShapes) {
        this.mapShapes = mapShapes;
        this.center = options.center;
        this.radius = options.radius;
        this.zIndex = options.zIndex;
        this.visible = options.visible;
    }

    public void remove() {
        mapShapes.remove(this);
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
