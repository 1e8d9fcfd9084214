/*
 * Loads frame times on one background thread, so loads run in the order the layer changes arrive
 * and listeners are called on that thread. The results are published through volatile fields that
 * loadTile, showFrame and the getters read from any thread. The index starts at the newest frame
 * after each load, and showFrame then moves it within the loaded range. Each load and each frame
 * change is reported to the registered listeners.
 */
package app.map.tiles;

import android.graphics.Bitmap;

import com.belronor.android.framework.map.overlay.dataprovider.ITilesDataProvider;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterTileImage;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.map.overlay.Cancelable;
import app.util.Logger;
import app.weather.overlay.Layer;
import app.weather.overlay.LayerConfig;
import app.weather.overlay.LayerUpdateListener;
import app.weather.overlay.TimeDirection;
import raster.ActiveLayerListener;
import raster.RasterLayerListener;

/**
 * The {@link EventSource} of a map: follows the layer manager's current layer and time direction, loads that
 * layer's frame times from its data provider (oldest first) and serves the tiles of the frame shown. The frame
 * shown starts at the latest frame; the looping overlay moves it on with {@link #showFrame(int)}.
 */
public class LayerFrameSource implements EventSource, LayerUpdateListener {

    private static final String TAG = "LayerFrameSource";

    /**
     * Copy-on-write sets let listeners be added or removed during notification from any thread;
     * adding one twice has no effect.
     */
    private final Set<RasterLayerListener> frameListeners = new CopyOnWriteArraySet<RasterLayerListener>();
    private final Set<ActiveLayerListener> layerListeners = new CopyOnWriteArraySet<ActiveLayerListener>();
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    private volatile ITilesDataProvider provider;
    private volatile List<Long> frames = Collections.emptyList();
    /**
     * -1 means no frame, so loadTile returns null until frames load.
     */
    private volatile int index = -1;
    /**
     * Read and written only inside the synchronized onLayerUpdated.
     */
    private Layer layer;
    private TimeDirection direction;

    /** Reloads the frames when the layer or the time direction changes. */
    @Override
    public synchronized void onLayerUpdated(final LayerConfig config) {
        final Layer newLayer = null == config ? null : config.getLayer();
        final TimeDirection newDirection = null == config ? null : config.getTimeKeyResolver();
        // Compared by identity: an equal but different config object still triggers a reload.
        if (newLayer == layer && newDirection == direction) {
            return;
        }
        layer = newLayer;
        direction = newDirection;
        final ITilesDataProvider tiles = null == newLayer || null == newLayer.getDataSource() ? null
                : newLayer.getDataSource().getTilesProvider();
        loader.execute(new Runnable() {
            @Override
            public void run() {
                List<Long> loaded = Collections.emptyList();
                try {
                    // A null direction loads past frames; without a provider, or on IOException,
                    // the list stays empty.
                    loaded = null == tiles ? loaded : tiles.loadFrameTimes(null == newDirection ? TimeDirection.PAST : newDirection);
                } catch (IOException e) {
                    Logger.error(TAG, "frames of " + newLayer + " not loaded", e);
                }
                provider = tiles;
                frames = loaded;
                // Oldest first, so the last index is the newest frame: three times give index 2,
                // an empty list gives -1.
                index = loaded.size() - 1;
                for (final ActiveLayerListener listener : layerListeners) {
                    listener.onActiveRasterLayerStateChanged();
                }
                notifyFrame();
            }
        });
    }

    /** @return the frame times of the current layer and direction, oldest first */
    public List<Long> getFrameTimes() {
        return frames;
    }

    public int getFrameIndex() {
        return index;
    }

    @Override
    public RasterTileImage loadTile(final TileDescriptor tile, final Cancelable cancelable) {
        // Local copies keep one call on one frame list, index and provider even if a reload
        // publishes new ones meanwhile.
        final List<Long> times = frames;
        final int frame = index;
        final ITilesDataProvider tiles = provider;
        if (null == tiles || frame < 0 || frame >= times.size() || cancelable.isCanceled()) {
            return null;
        }
        try {
            final Bitmap bitmap = tiles.loadTile(times.get(frame), tile.getTileX(), tile.getTileY(), tile.getZoom());
            return null == bitmap ? null : new RasterTileImage(bitmap);
        } catch (IOException e) {
            Logger.warn(TAG, "tile " + tile.getZoom() + "/" + tile.getTileX() + "/" + tile.getTileY() + " not loaded: " + e);
            return null;
        }
    }

    @Override
    public void showFrame(final int index) {
        // Out-of-range indexes are ignored: with three frames, showFrame(3) changes nothing and
        // notifies nobody.
        if (index >= 0 && index < frames.size()) {
            this.index = index;
            notifyFrame();
        }
    }

    private void notifyFrame() {
        final RasterLayerFrame frame = new RasterLayerFrame(index, frames.size());
        for (final RasterLayerListener listener : frameListeners) {
            listener.onRasterLayerTilesFrameChanged(frame);
        }
    }

    @Override
    public void addRasterLayerListener(final RasterLayerListener listener) {
        if (frameListeners.add(listener) && index >= 0) {
            // frames loaded before the listener came: tell it the frame shown
            listener.onRasterLayerTilesFrameChanged(new RasterLayerFrame(index, frames.size()));
        }
    }

    @Override
    public void removeRasterLayerListener(final RasterLayerListener listener) {
        frameListeners.remove(listener);
    }

    @Override
    public void addActiveLayerListener(final ActiveLayerListener listener) {
        layerListeners.add(listener);
    }

    @Override
    public void removeActiveLayerListener(final ActiveLayerListener listener) {
        layerListeners.remove(listener);
    }
}
