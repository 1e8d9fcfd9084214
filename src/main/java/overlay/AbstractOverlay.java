/*
 * Base for map overlays that gives every Overlay method a body which only writes a debug log line.
 * Subclasses override just the calls they need and call super to keep the log entry. The log tag
 * is the runtime subclass's simple name, so entries read as RingsOverlay or NothingOverlay rather
 * than as the base class.
 */
package overlay;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import app.util.Logger;
import app.map.core.ServiceLocator;

import app.units.DistanceUnit;

abstract class AbstractOverlay implements Overlay {
    /**
     * Computed per instance from getClass(), so it names the concrete subclass.
     */
    private final String tag = getClass().getSimpleName();

    @Override
    public void invalidate() {
        Logger.debug(tag, "invalidate");
    }

    @Override
    public void setLboVisible(boolean lboVisibility) {
        Logger.debug(tag, "onLboVisibilityChanged :: lboVisibility = " + lboVisibility);
    }

    @Override
    public void addToMap(Context context, DistanceUnit distanceUnit, GoogleMap googleMap, LatLng currentLocation,
                         ServiceLocator serviceLocator, float lboZIndex, boolean isLboVisible) {
        // Only logs the arguments; the ServiceLocator is printed under the label settingsManager.
        Logger.debug(tag, "addToMap :: " +
                "context = " + context + "; " +
                "distanceUnit = " + distanceUnit + "; " +
                "map = " + googleMap + "; " +
                "position = " + currentLocation + "; " +
                "settingsManager = " + serviceLocator + "; " +
                "lboZIndex = " + lboZIndex + "; " +
                "lboVisibility = " + isLboVisible);
    }

    @Override
    public void removeFromMap() {
        Logger.debug(tag, "removeFromMap");
    }

    @Override
    public void setLboZIndex(float lboZIndex) {
        Logger.debug(tag, "onLboZIndexChanged :: lboZIndex = " + lboZIndex);
    }
}
