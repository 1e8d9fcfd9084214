/*
 * Wraps a raster layer overlay and forwards its lifecycle, enablement, visibility, z-order, clear
 * and refresh calls to a TileMapOverlay, which draws the tiles. The delegate gets tile bitmaps
 * from RasterBitmapTask. That loader turns a map tile into a tile descriptor, loads the image
 * through the active layer and returns its bitmap. Most forwarded calls run the superclass first
 * and the delegate second.
 */
package app.map.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import app.map.tiles.EventSource;
import app.map.tiles.MapTile;
import app.map.tiles.TileDescriptor;
import app.util.pool.ObjectPool;
import app.weather.overlay.LayerManager;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterTileImage;

class RasterTileOverlay extends RasterLayerOverlay {
    private final MapOverlay delegate;

    RasterTileOverlay(final Context context, final EventSource host, final ObjectPool<TiledRasterOverlay.TileDescriptorImpl> instances, final LayerManager loadable) {
        super(context, host, instances, loadable);
        // The loader receives the inherited tag as its log tag.
        this.delegate = new TileMapOverlay(this.context, new RasterBitmapTask(tag));
    }

    @Override
    protected void processActiveLayerState() {
        super.processActiveLayerState();
        // After each state change, clear empties both this overlay and the delegate.
        clear();
    }

    @Override
    public void clear() {
        super.clear();
        delegate.clear();
    }

    @Override
    public void setEnabled(final boolean isEnabled) {
        super.setEnabled(isEnabled);
        delegate.setEnabled(isEnabled);
    }

    @Override
    public void attach(final MapOverlayHost ext) {
        super.attach(ext);
        // Passes the inherited host field, read after super.attach has run, instead of the ext
        // argument.
        delegate.attach(host);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        delegate.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        delegate.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outstate) {
        // Unlike the other forwards, the delegate saves its state before the superclass does.
        delegate.onSaveInstanceState(outstate);
        super.onSaveInstanceState(outstate);
    }

    @Override
    public void onStart() {
        super.onStart();
        delegate.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        delegate.onStop();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        delegate.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void detach() {
        super.detach();
        delegate.detach();
    }

    @Override
    public void restoreState(final Bundle inState) {
        super.restoreState(inState);
        delegate.restoreState(inState);
        // Reapplies this overlay's z-index and visibility to the delegate, so the two agree after
        // restoring.
        delegate.setZIndex(getZIndex());
        delegate.setVisible(isVisible());
    }

    @Override
    public void setVisible(final boolean isVisible) {
        super.setVisible(isVisible);
        delegate.setVisible(isVisible);
    }

    @Override
    public void setZIndex(float zIndex) {
        super.setZIndex(zIndex);
        delegate.setZIndex(zIndex);
    }

    @Override
    public void refresh() {
        super.refresh();
        delegate.refresh();
    }

    private class RasterBitmapTask extends AbstractTileLoader {
        RasterBitmapTask(final String loggTag) {
            super(loggTag);
        }

        @Override
        protected Bitmap decodeTile(final MapTile tile, final OverlayImage overlay, final Cancelable canceled) {
            // Returns null when the tile has no descriptor, when loading yields nothing, or when
            // the image is not loaded. The descriptor and the image are released on every path
            // that obtained them.
            final TileDescriptor req = obtainRequest(tile);
            if (req != null) {
                // The caller's Cancelable is passed on to the load.
                final RasterTileImage layer = getLayer().loadTile(req, canceled);
                req.release();
                if (null != layer && layer.isLoaded()) {
                    final Bitmap img = layer.getBitmap();
                    layer.release();
                    return img;
                }
                if (null != layer) {
                    layer.release();
                }
            }
            return null;
        }
    }
}
