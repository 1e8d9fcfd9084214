/*
 * Callback fired when the active raster layer's state changes; it carries no data.
 */
package raster;

public interface ActiveLayerListener {

    void onActiveRasterLayerStateChanged();
}
