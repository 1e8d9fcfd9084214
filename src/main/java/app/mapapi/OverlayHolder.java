/*
 * Exposes the GeoOverlay that an implementing object holds.
 */
package app.mapapi;

import app.location.GeoOverlay;

public interface OverlayHolder {
    GeoOverlay getOverlay();
}
