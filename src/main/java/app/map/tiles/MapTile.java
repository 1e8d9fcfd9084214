package app.map.tiles;

import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLngBounds;

/** One XYZ map tile of the current viewport: its geo bounds and its top-left point on screen. */
public interface MapTile {

    int getX();

    int getY();

    int getZoom();

    LatLngBounds getBounds();

    PointF getScreenPoint();

    int getTileSize();

    boolean isInitialized();
}
