/*
 * Lifecycle of an overlay on a Google map: addToMap places it with the given unit, location,
 * z-index and visibility, the setters adjust it in place, and removeFromMap takes it off.
 */
package overlay;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import app.map.core.ServiceLocator;

import app.units.DistanceUnit;

public interface Overlay {
    void invalidate();

    void setLboVisible(boolean lboVisibility);

    void addToMap(Context context, DistanceUnit distanceUnit, GoogleMap googleMap, LatLng currentLocation, ServiceLocator serviceLocator, float lboZIndex, boolean isLboVisible);

    void removeFromMap();

    void setLboZIndex(float lboZIndex);
}
