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

    default int getTileX() {
        return getX();
    }

    default int getTileY() {
        return getY();
    }

    default int getSize() {
        return getTileSize();
    }

    /** @return the pixel size of the tile */
    default double getScale() {
        return getTileSize();
    }

    default PointF getOrigin() {
        return getScreenPoint();
    }

    default int getScreenX() {
        // The cast truncates toward zero: 10.7 becomes 10 and -3.5 becomes -3.
        return (int) getScreenPoint().x;
    }

    default int getScreenY() {
        return (int) getScreenPoint().y;
    }
}
