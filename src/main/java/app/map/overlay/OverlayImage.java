/*
 * Georeferenced image that a provider renders and ImageOverlay places on the map by getBounds;
 * release frees it, and isRecycled is checked before each render.
 */
package app.map.overlay;

import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.map.tiles.TileLayer;

public interface OverlayImage {

    void updateBounds(int mapTilesZoom, LatLngBounds visibleRegion);

    double getScale();

    LatLngBounds getBounds();

    void setLatLngAt(LatLng latLng, PointF xy) throws IllegalArgumentException;

    LatLng toLatLng(PointF point) throws IllegalArgumentException;

    TileLayer getProjection();

    void release();

    boolean isRecycled();
}
