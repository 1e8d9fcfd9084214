// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker (play-services-maps): a marker on the map, made
// by GoogleMap.addMarker; it holds its values, remove() takes it off its map. No drawing.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Object> mapShapes;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private float zIndex;
    private float alpha = 1f;
    private boolean visible = true;
    private boolean infoWindowShown;
    private Object tag;

    /** Made by the stand-in GoogleMap, which passes the collection of its shapes. */
    public Marker(MarkerOptions options, Collection<Object> mapShapes) {
        if (options.position == null) {
            throw new IllegalArgumentException("Position must be specified");
        }
        this.mapShapes = mapShapes;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
        this.zIndex = options.zIndex;
    }

    public void remove() {
        mapShapes.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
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

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Sets the flag even when hidden, unlike Maps, which shows the info window only for a visible
     * marker.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }
}
