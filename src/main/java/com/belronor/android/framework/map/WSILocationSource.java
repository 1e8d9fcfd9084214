package com.belronor.android.framework.map;

import com.belronor.android.framework.map.overlay.location.model.WSIMapLocation;
import com.google.android.gms.maps.model.LatLng;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import app.location.GeoOverlay;
import app.location.LocationControl;

/**
 * The location a WSIMapView marks: the place the map was first put at (e.g. the chosen weather location). Its
 * location markers are told to show the mark when it is set.
 */
class WSILocationSource implements GeoOverlay {

    /**
     * A copy-on-write set lets a marker remove itself while setLocation is telling the listeners,
     * without breaking the loop.
     */
    private final Set<LocationControl> listeners = new CopyOnWriteArraySet<>();
    private WSIMapLocation location;

    /**
     * Each call replaces the mark, and every listener is told to show it again, even when the
     * position is the same.
     */
    void setLocation(final LatLng position) {
        location = new WSIMapLocation(position, false);
        for (final LocationControl listener : listeners) {
            listener.setLocationEnabled(true);
        }
    }

    @Override
    public void addListener(final LocationControl listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(final LocationControl listener) {
        listeners.remove(listener);
    }

    /** The location is known at once; it is read back with getLocation. */
    @Override
    public void requestLocation() {
    }

    /**
     * Null until setLocation has run once.
     */
    @Override
    public WSIMapLocation getLocation() {
        return location;
    }
}
