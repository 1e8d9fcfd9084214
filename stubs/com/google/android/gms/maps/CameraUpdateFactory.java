// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory (play-services-maps).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate((current, width, height) ->
                new CameraPosition(latLng, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate((current, width, height) -> {
            if (width <= 0 || height <= 0) {
                throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be "
                        + "0. Most likely, layout has not yet occured for the map view.  Either wait until layout "
                        + "has occurred or use newLatLngBounds(LatLngBounds, int, int, int) which allows you to "
                        + "specify the map's dimensions.");
            }
            double west = Projection.worldX(bounds.southwest.longitude);
            double east = Projection.worldX(bounds.northeast.longitude);
            double spanX = east >= west ? east - west : east + 1 - west;
            double spanY = Projection.worldY(bounds.southwest.latitude) - Projection.worldY(bounds.northeast.latitude);
            double fitX = Math.max(1, width - 2 * padding) / (spanX * Projection.TILE_SIZE);
            double fitY = Math.max(1, height - 2 * padding) / (spanY * Projection.TILE_SIZE);
            float zoom = (float) (Math.log(Math.min(fitX, fitY)) / Math.log(2));
            // Tilt and bearing are carried over from the current camera here, whereas the SDK's
            // bounds update always sets both to 0.
            return new CameraPosition(bounds.getCenter(), GoogleMap.clampZoom(zoom), current.tilt, current.bearing);
        });
    }
}
