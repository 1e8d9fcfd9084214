// Stand-in for Google Maps' com.google.android.gms.maps.model.Polygon (play-services-maps): a polygon on the map,
// made by GoogleMap.addPolygon; it holds its points, remove() takes it off its map. No drawing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polygon {
    private final Collection<Object> mapShapes;
    private final List<LatLng> points;

    /** Made by the stand-in GoogleMap, which passes the collection of its shapes. */
    public Polygon(PolygonOptions options, Collection<Object> mapShapes) {
        this.mapShapes = mapShapes;
        this.points = new ArrayList<>(options.points);
    }

    public void remove() {
        mapShapes.remove(this);
    }

    public List<LatLng> getPoints() {
        return points;
    }
}
