/*
 * Turns raster layer callbacks into messages on a Handler, so their work runs on that Handler's
 * thread in the order the events were posted. Active-state changes post message 1, which clears
 * the overlay. Frame changes store the new frame first and then post message 2, which reaches
 * processActiveLayerState. Each event first removes any pending message of its own kind, so a
 * burst of events collapses into one run. Stopping removes both kinds of pending message.
 */
package app.map.overlay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.util.Logger;
import app.map.tiles.EventSource;
import app.map.tiles.RasterLayerFrame;
import app.map.layer.RasterLayerListener2;
import app.map.tiles.TileDescriptor;
import app.map.tiles.MapTile;
import app.map.overlay.TiledRasterOverlay.TileDescriptorImpl;
import app.util.pool.ObjectPool;
import app.weather.overlay.LayerConfig;
import app.weather.overlay.LayerManager;

abstract class RasterLayerOverlay extends BaseOverlay implements RasterLayerListener2 {
    private final EventSource layer;
    private final Handler handler;
    private final ObjectPool<TileDescriptorImpl> requestPool;
    private RasterLayerFrame frameState;

    RasterLayerOverlay(Context context, EventSource layerModel,
                       ObjectPool<TileDescriptorImpl> requestPool, LayerManager manager) {
        super(context);

        // Handler(Callback) binds to the Looper of the constructing thread, so construction must
        // happen on a thread that has one, and FrameHandler runs there.
        this.handler = new Handler(new FrameHandler());

        this.layer = layerModel;
        this.requestPool = requestPool;
    }

    @Override
    protected void onStop2() {
        super.onStop2();
        Logger.log(tag, "stopOverlayDataProcessing " + layer.getClass().getSimpleName());
        // Without these removals, a queued clear or frame message could still run after the
        // overlay has stopped.
        handler.removeMessages(1);
        handler.removeMessages(2);
    }

    final EventSource getLayer() {
        return layer;
    }

    final RasterLayerFrame getFrameState() {
        return frameState;
    }

    /**
     * Returns null when the pool is released or acquire hands back nothing, so callers must handle
     * null. The descriptor is given its source pool and the tile's x, y and zoom.
     */
    TileDescriptor obtainRequest(MapTile tile) {
        TileDescriptorImpl request = null;
        if (!requestPool.isReleased()) {
            request = requestPool.acquire();
            if (request != null) {
                request.setPool(requestPool);
                request.setTileX(tile.getTileX());
                request.setTileY(tile.getTileY());
                request.setZoom(tile.getZoom());
            }
        }
        return request;
    }

    void processActiveLayerState() {
        if (Logger.debug) {
            Logger.log(tag, "processActiveRasterLayerStateChange");
        }
    }

    void clearLayer() {
        if (Logger.debug) {
            Logger.log(tag, "processActiveRasterLayerStateChange :: clearing...");
        }
        clear();
    }

    @Override
    public void onSettingsChanged(LayerConfig rasterLayerSettings) {
        Logger.log(tag, "onRasterLayerSettingsChanged :: rasterLayerSettings = " + rasterLayerSettings);
    }

    @Override
    public final void onActiveStateChanged() {
        Logger.log(tag, "onActiveRasterLayerStateChanged");
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    @Override
    public final void onFrameChanged(RasterLayerFrame rasterLayerFrameState) {
        Logger.log(tag, "onRasterLayerFrameChanged :: rasterLayerFrameState = " + rasterLayerFrameState);
        // Stored before posting, so that when message 2 is handled, getFrameState returns this
        // frame or a newer one.
        this.frameState = rasterLayerFrameState;
        handler.removeMessages(2);
        handler.sendEmptyMessage(2);
    }

    private class FrameHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = true;
            switch (msg.what) {
                case 1: // active raster layer state changed
                    Logger.log(tag, "handleMessage :: active raster layer state has changed");
                    clearLayer();
                    break;
                case 2: // raster layer frame changed
                    Logger.log(tag, "handleMessage :: raster layer frame has changed");
                    processActiveLayerState();
                    break;
                // Returning false lets the Handler fall back to its own handleMessage for message
                // codes other than 1 and 2.
                default:
                    handled = false;
                    Logger.log(tag, "handleMessage :: unknown message [" + msg.what + "]");
            }
            return handled;
        }
    }
}
