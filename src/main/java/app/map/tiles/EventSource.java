package app.map.tiles;

import com.belronor.android.framework.map.overlay.rasterlayer.RasterTileImage;

import app.map.overlay.Cancelable;
import raster.ActiveLayerListener;
import raster.RasterLayerListener;

/** The active raster layer's data: its frames, the frame shown, and the tiles of a frame. */
public interface EventSource {

    /** @return the tile of the frame shown, or null when cancelled or missing */
    RasterTileImage loadTile(TileDescriptor tile, Cancelable cancelable);

    /**
     * Selects the frame whose tiles loadTile returns from now on.
     */
    void showFrame(int index);

    void addRasterLayerListener(RasterLayerListener listener);

    void removeRasterLayerListener(RasterLayerListener listener);

    void addActiveLayerListener(ActiveLayerListener listener);

    void removeActiveLayerListener(ActiveLayerListener listener);
}
