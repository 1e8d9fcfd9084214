package app.map.layer;

import app.map.tiles.RasterLayerFrame;
import app.weather.overlay.LayerConfig;

/** What a raster layer overlay is told by the tiled raster overlay that holds it. */
public interface RasterLayerListener2 {

    void onSettingsChanged(LayerConfig config);

    void onActiveStateChanged();

    /**
     * Told the frame now shown, with the number of frames.
     */
    void onFrameChanged(RasterLayerFrame frame);
}
