package app.mapapi;

import app.map.geo.GeoOverlay;

public interface OverlayHolder {
    GeoOverlay getOverlay();
}
