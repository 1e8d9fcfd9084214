package app.map.tiles;

/** A request for one XYZ tile of the active raster layer. */
public interface TileDescriptor {

    /**
     * Tile column and row in the XYZ scheme at getZoom.
     */
    int getTileX();

    int getTileY();

    int getZoom();

    boolean isInitialized();

    void release();
}
