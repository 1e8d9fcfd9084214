/*
 * Exposes the MapController an implementing object holds, through getMapView.
 */
package app.mapapi;

import app.map.core.MapController;

public interface MapHolder {
    MapController getMapView();
}
