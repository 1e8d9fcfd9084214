/*
 * Callback that receives the raster layer's new tiles frame when it changes.
 */
package raster;

import app.map.tiles.RasterLayerFrame;

public interface RasterLayerListener {

    void onRasterLayerTilesFrameChanged(RasterLayerFrame frame);
}
