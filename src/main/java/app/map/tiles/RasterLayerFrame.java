package app.map.tiles;

/** The frame of the active raster layer that is shown, out of how many. */
public class RasterLayerFrame {

    private final int currentIndex;
    /**
     * The number of frames in the layer, not of tiles; LayerFrameSource passes frames.size().
     */
    private final int tileCount;

    public RasterLayerFrame(final int currentIndex, final int tileCount) {
        this.currentIndex = currentIndex;
        this.tileCount = tileCount;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getTileCount() {
        return tileCount;
    }

    @Override
    public String toString() {
        // For example, "RasterLayerFrame [11/12]".
        return "RasterLayerFrame [" + currentIndex + "/" + tileCount + "]";
    }
}
