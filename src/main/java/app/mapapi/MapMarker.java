/*
 * Marker contract covering its name, selection, removal, visibility and an animated move to a
 * position and bearing.
 */
package app.mapapi;

import com.google.android.gms.maps.model.LatLng;

public interface MapMarker {
    String getName();

    void select();

    void remove();

    void animateTo(LatLng targetPosition, double targetBearing);

    boolean isShown();
}
