/*
 * Shows raster map tiles by passing the work to one child overlay chosen by the layer display
 * mode: LOOPING gets a TileDrawOverlay that also receives a thread pool, and every other mode gets
 * a RasterTileOverlay. onLayerUpdated replaces the child when the mode changes and then hands it
 * the new settings. The latest tile frame is cached, so a new child receives it at once. attach
 * creates a 5-thread executor and a pool of TileDescriptorImpl objects, which are given to
 * children and freed in onDestroy; most lifecycle, visibility, z-order, state and frame events
 * reach the current child after the base class handles them.
 */
package app.map.overlay;

import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import app.weather.overlay.AnimationType;
import app.weather.overlay.LayerConfig;
import app.weather.overlay.LayerManager;
import app.weather.overlay.LayerUpdateListener;
import app.util.Logger;
import app.map.core.ServiceLocator;
import app.util.pool.ObjectPool;
import app.util.pool.PoolFactory;
import app.util.pool.Pools;
import raster.ActiveLayerListener;
import app.map.tiles.EventSource;
import app.map.tiles.RasterLayerFrame;
import raster.RasterLayerListener;
import app.map.tiles.TileDescriptor;

class TiledRasterOverlay extends BaseOverlay
    implements RasterLayerListener, ActiveLayerListener, LayerUpdateListener {

    private final EventSource mEventSource;
    private final LayerManager mRasterLayerRegistry;

    /**
     * Mode of the current child, null at first; a new child is built only when a config's mode
     * differs from this value.
     */
    private AnimationType mCurrentMode;
    private RasterLayerOverlay mCurrentLayer;
    /**
     * Last frame received, stored even while no child exists so it can be replayed to the next
     * child that is built.
     */
    private RasterLayerFrame mRasterLayerTilesFrame;
    private ThreadPoolExecutor mExecutor;
    private ObjectPool<TileDescriptorImpl> mPool;
    /**
     * The factory holds no state, so this one instance serves every pool that attach creates.
     */
    private final PoolFactory<TileDescriptorImpl> mPoolFactory = new TileDescriptorPoolFactory();


    TiledRasterOverlay(Context context,
                       EventSource eventSource,
                       ServiceLocator serviceLocator) {
        super(context);
        mEventSource = eventSource;
        mRasterLayerRegistry = serviceLocator.get(LayerManager.class);
    }

    @Override
    protected void onAttach() {
        super.onAttach();
        // Tile-frame, active-layer and layer-config events are received only between onAttach and
        // onDetach.
        mEventSource.addRasterLayerListener(this);
        mEventSource.addActiveLayerListener(this);
        mRasterLayerRegistry.addListener(this);
    }

    @Override
    protected void onDetach() {
        super.onDetach();
        mRasterLayerRegistry.removeListener(this);
        mEventSource.removeActiveLayerListener(this);
        mEventSource.removeRasterLayerListener(this);
    }

    @Override
    public void onLayerUpdated(LayerConfig layerConfig) {
        // A null config is ignored entirely and leaves the current child and mode in place.
        if (layerConfig != null) {

            AnimationType mode = layerConfig.getDisplayMode();

            if (mCurrentMode != mode) {

                Logger.debug(TAG, "onRasterLayerSettingsChanged :: changing raster layer data display mode to ["+mode.name()+"]");

                // The old child is run down in pause, stop, destroy order before its replacement
                // is made, so two children never hold the map at once.
                RasterLayerOverlay current = mCurrentLayer;

                if (current != null) {

                    current.onPause();
                    current.onStop();
                    current.onDestroy();
                }

                RasterLayerOverlay overlay;
                switch (mode) {
                    case LOOPING:
                        // Only the looping child receives the executor; both kinds receive the
                        // descriptor pool and the layer registry.
                        overlay = new TileDrawOverlay(context, mEventSource, mPool, mRasterLayerRegistry, mExecutor);
                        break;
                    default:
                        overlay = new RasterTileOverlay(context, mEventSource, mPool, mRasterLayerRegistry);
                        break;
                }

                current = overlay;
                mCurrentLayer = current;
                mCurrentMode = mode;
                // The new child copies this overlay's z-order and visibility before it is
                // attached, then is started and resumed to match a running host.
                current.setZIndex(getZIndex());
                current.setVisible(isVisible());
                current.attach(mapHost);
                current.onStart();
                current.onResume();

                // Replays the cached frame so the new child has tiles without waiting for the next
                // frame event.
                if (mRasterLayerTilesFrame != null) {
                    current.onFrameChanged(mRasterLayerTilesFrame);
                }
            }

            // Each non-null config reaches the child, including the one that caused it to be
            // built.
            if (mCurrentLayer != null) {
                mCurrentLayer.onSettingsChanged(layerConfig);
            }
        }
    }

    @Override
    public void onActiveRasterLayerStateChanged() {
        if (mCurrentLayer != null) {
            mCurrentLayer.onActiveStateChanged();
        } else {
            Logger.warn(TAG, "onActiveRasterLayerStateChanged :: current tiled raster layer overlay is not set");
        }
    }

    @Override
    public void clear() {
        super.clear();
        if (mCurrentLayer != null) {
            mCurrentLayer.clear();
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (mCurrentLayer != null) {
            mCurrentLayer.onVisibilityChanged(visible);
        }
    }

    @Override
    public void attach(MapOverlayHost host) {
        super.attach(host);

        // onDestroy shuts the executor down and clears both fields, so a later attach builds fresh
        // ones; a live executor and an unreleased pool are reused.
        if(mExecutor == null || mExecutor.isShutdown())
            mExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);

        if(mPool == null || mPool.isReleased())
            mPool = Pools.create(80, mPoolFactory);

        // A child that already exists moves to the new host as well.
        if(mCurrentLayer != null)
            mCurrentLayer.attach(mapHost);
    }

    @Override
    public void onDestroy() {
        // The child is destroyed first, then shutdownNow interrupts running tile tasks and drops
        // queued ones, and finally the pool is released.
        if (mCurrentLayer != null) {
            mCurrentLayer.onDestroy();
        }

        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }

        if (mPool != null) {
            mPool.release();
            mPool = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCurrentLayer != null) {
            mCurrentLayer.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCurrentLayer != null) {
            mCurrentLayer.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The child writes its state into the Bundle before the base class does.
        if (mCurrentLayer != null) {
            mCurrentLayer.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mCurrentLayer != null) {
            mCurrentLayer.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mCurrentLayer != null) {
            mCurrentLayer.onStop();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mCurrentLayer != null) {
            mCurrentLayer.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onMapReady() {
        super.onMapReady();
        if (mCurrentLayer != null) {
            mCurrentLayer.onMapReady();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mCurrentLayer != null) {
            mCurrentLayer.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (mCurrentLayer != null) {
            mCurrentLayer.setVisible(visible);
        }
    }

    @Override
    public void setZIndex(float z) {
        super.setZIndex(z);
        if (mCurrentLayer != null) {
            mCurrentLayer.setZIndex(z);
        }
    }

    @Override
    public void onRasterLayerTilesFrameChanged(RasterLayerFrame rasterFrame) {
        // Stored before forwarding, so the frame is kept even when no child is set.
        mRasterLayerTilesFrame = rasterFrame;
        if (mCurrentLayer != null) {
            mCurrentLayer.onFrameChanged(rasterFrame);
        } else {
            Logger.warn(TAG, "onRasterLayerTilesFrameChanged :: current tiled raster layer overlay is not set");
        }
    }

    @Override
    public void onLayerRefreshed() {
        super.onLayerRefreshed();
        if (mCurrentLayer != null) {
            mCurrentLayer.onLayerRefreshed();
        }
    }

    /**
     * Builds empty descriptors for the pool and clears a descriptor's coordinates and pool link on
     * recycle.
     */
    private static class TileDescriptorPoolFactory implements PoolFactory<TileDescriptorImpl> {

        @Override
        public String getPoolName() {
            return "WSIMapTileDescriptorImplInstancesPool";
        }

        @Override
        public TileDescriptorImpl create() {
            return new TileDescriptorImpl();
        }

        @Override
        public void recycle(TileDescriptorImpl object) {
            object.reset();
        }
    }

    /**
     * Tile address of x, y and zoom that can hand itself back to the pool it came from; equality
     * and hash use only the three coordinates, so two descriptors for the same tile match whatever
     * pool they belong to.
     */
    static class TileDescriptorImpl implements TileDescriptor {

        private int tileX;
        private int tileY;
        private int zoom;

        private ObjectPool<TileDescriptorImpl> pool;

        /**
         * A private constructor, so only code in this file can create descriptors, here through
         * the pool factory.
         */
        private TileDescriptorImpl() {
        }

        void setTileX(int tileX) {
            this.tileX = tileX;
        }

        void setTileY(int tileY) {
            this.tileY = tileY;
        }

        void setZoom(int zoom) {
            this.zoom = zoom;
        }

        void setPool(ObjectPool<TileDescriptorImpl> pool) {
            this.pool = pool;
        }

        @Override
        public int getTileX() {
            return tileX;
        }

        @Override
        public int getTileY() {
            return tileY;
        }

        @Override
        public int getZoom() {
            return zoom;
        }

        void reset() {
            tileX = 0;
            tileY = 0;
            zoom = 0;
            pool = null;
        }

        @Override
        public int hashCode() {
            // Example: x 1, y 2, zoom 3 gives 31 + 1 = 32, then 32 * 31 + 2 = 994, then 994 * 31 +
            // 3 = 30817.
            final int prime = 31;
            int result = 1;
            result = prime * result + tileX;
            result = prime * result + tileY;
            result = prime * result + zoom;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Exact class comparison, so an instance of any subclass never equals a
            // TileDescriptorImpl.
            if (TileDescriptorImpl.class != obj.getClass())
                return false;
            TileDescriptorImpl other = (TileDescriptorImpl) obj;
            if (tileX != other.tileX)
                return false;
            if (tileY != other.tileY)
                return false;
            if (zoom != other.zoom)
                return false;
            return true;
        }

        /**
         * True only after setPool; reset clears the pool, so a recycled descriptor reports false
         * until it is given a pool again.
         */
        @Override
        public boolean isInitialized() {
            return pool != null;
        }

        /**
         * Puts this descriptor back into its pool unless no pool is set or that pool has been
         * released; in either of those cases the call does nothing.
         */
        @Override
        public void release() {
            if (pool != null) {
                if (!pool.isReleased()) {
                    pool.put(this);
                }
            }
        }

        @Override
        public String toString() {
            return "WSIMapTileDescriptorImpl [mX=" + tileX
                + ", mY="
                + tileY
                + ", mZoom="
                + zoom
                + "]";
        }
    }
}
