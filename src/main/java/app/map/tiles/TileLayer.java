package app.map.tiles;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Set;

import app.map.overlay.OverlayImage;

/** The tile grid covering the visible region at a zoom, and the projection to draw into it. */
public interface TileLayer extends OverlayImage {

    void initTiles();

    Set<MapTile> getTiles();

    MapTile getTile(int x, int y, int zoom);

    MapTile[][] getTileArray();

    void updateViewport(int mapWidthPx, LatLngBounds visible, int zoom);
}
