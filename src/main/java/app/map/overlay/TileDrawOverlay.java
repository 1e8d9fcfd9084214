/*
 * Animates a raster layer by drawing each frame's tiles into an ImageOverlay bitmap and then
 * stepping to the next frame. renderOverlay queues one pooled DrawTileTask per tile on the
 * executor and blocks on activeTasks until every queued task has removed itself. Each task loads
 * its tile through the active layer and draws it onto the shared canvas. finishRender then sleeps
 * for the frame delay and shows the next index, wrapping after the last one. Frame index and count
 * are copied under indexLock on each state change; a counter under countLock enables the host once
 * per full loop.
 */
package app.map.overlay;

import android.content.Context;
import android.os.Bundle;

import app.util.Logger;
import app.map.tiles.EventSource;
import app.map.tiles.MapTile;
import app.map.tiles.RasterLayerFrame;
import app.map.tiles.TileDescriptor;
import app.map.tiles.TileLayer;
import app.util.pool.ObjectPool;
import app.util.pool.PoolFactory;
import app.util.pool.Pools;
import app.weather.overlay.LayerManager;
import app.weather.overlay.LoopingLimits;
import com.belronor.android.framework.map.overlay.rasterlayer.RasterTileImage;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

class TileDrawOverlay extends RasterLayerOverlay {
    private final MapOverlay layer2;
    /**
     * Guards pendingCount.
     */
    private final Object countLock = new Object();
    /**
     * Guards currentIndex and tileCount, which are written on state change and read by the render
     * loop.
     */
    private final Object indexLock = new Object();

    /**
     * Set by the ImageOverlay through setListener. It is notified when the frame state changes or
     * the layer is cleared.
     */
    private ImageOverlay.UpdateListener tileLoadHandle;

    /**
     * Frames drawn since the last clear or stop; finishRender uses it.
     */
    private int pendingCount;
    /**
     * Stays -1 until a frame state has been read; isReady is false meanwhile.
     */
    private int currentIndex = -1;
    /**
     * Nulled in onDestroy, after which renderOverlay returns without drawing.
     */
    private ThreadPoolExecutor executor;

    private int tileCount;

    TileDrawOverlay(final Context context, final EventSource host, final ObjectPool<TiledRasterOverlay.TileDescriptorImpl> instances, final LayerManager loadable, final ThreadPoolExecutor executor) {
        super(context, host, instances, loadable);
        this.executor = executor;
        layer2 = new ImageOverlay(this.context, new TileLoadListener());
    }

    /**
     * One tile-drawing job. Its cancel flag is read and set under the task's own monitor, so
     * executor threads see cancellation.
     */
    private class DrawTileTask implements Cancelable, Runnable {
        private ImageOverlay.BitmapBuffer request;
        private MapTile tileIndex;
        private boolean canceled;

        @Override
        public synchronized boolean isCanceled() {
            return canceled;
        }

        private synchronized void cancel() {
            canceled = true;
        }

        /**
         * Removing the task wakes renderOverlay, which waits on activeTasks until the set is
         * empty. The task goes back to its pool only while that pool is alive, because onDestroy
         * releases it.
         */
        private void recycle() {
            synchronized (activeTasks) {
                if (activeTasks.remove(this)) {
                    activeTasks.notifyAll();
                }
            }
            if (taskPool != null && !taskPool.isReleased()) {
                try {
                    taskPool.returnObject(this);
                } catch (final IllegalStateException reject) {
                    Logger.warn(tag, "removeFromSet :: IllegalStateException");
                }
            }
        }

        /**
         * Called through DrawTileTaskPool.recycle, so a reused task starts uncanceled with no
         * buffer and no tile.
         */
        private void reset() {
            request = null;
            tileIndex = null;
            canceled = false;
        }

        public void setTileIndex(final MapTile tileIndex) {
            this.tileIndex = tileIndex;
        }

        public void setRequest(final ImageOverlay.BitmapBuffer request) {
            this.request = request;
        }

        @Override
        public void run() {
            try {
                // Cancellation is checked before loading and again under the buffer lock, so a
                // task canceled during its load draws nothing.
                if (!isCanceled()) {
                    final TileDescriptor req = obtainRequest(tileIndex);
                    if (req == null) {
                        Logger.warn(tag, "run :: failed to get Acme map tile descriptor for map tile [" + tileIndex + "]");
                    } else {
                        final RasterTileImage tile = getLayer().loadTile(req, this);
                        req.release();
                        if (!isCanceled() && tile != null && tile.isLoaded() && !isCanceled()) {
                            // Tasks run concurrently on the executor, so drawing onto the one
                            // shared buffer is serialized on the buffer object.
                            synchronized (request) {
                                if (!isCanceled()) {
                                    tile.draw(request.getCanvas(), tileIndex.getScreenX(), tileIndex.getScreenY());
                                }
                            }
                        }
                        if (tile != null) {
                            tile.release();
                        }
                    }
                }
            } finally {
                // Recycling in finally keeps activeTasks shrinking even when loading throws, which
                // lets renderOverlay's wait end.
                recycle();
            }
        }
    }

    private class TileLoadListener implements ImageOverlay.ImageProvider {

        @Override
        public void setListener(final ImageOverlay.UpdateListener loaded) {
            // Keeps the handle used to report frame-state changes back to the image overlay.
            tileLoadHandle = loaded;
        }

        @Override
        public void renderOverlay(final ImageOverlay.BitmapBuffer request, final OverlayImage overlay, final MapCameraPosition cameraPosition, final ImageOverlay.Cancelable canceled) throws InterruptedException {
            if (canceled.isCanceled()) {
                return;
            }

            // Holding activeTasks during submission means a fast task cannot remove itself before
            // it is added: its recycle blocks on this lock until wait releases it.
            synchronized (activeTasks) {
                if (executor == null || executor.isShutdown() || overlay == null || overlay.isRecycled()) {
                    return; // executor may be shut down
                }
                MapTile tileIndex;
                DrawTileTask task;
                TileLayer tileLayer = overlay.getProjection();
                tileLayer.initTiles();
                final MapTile[][] tiles = tileLayer.getTileArray();
                if (tiles != null) {
                    for (int row = 0; !canceled.isCanceled() && row < tiles.length; row++) {
                        for (int col = 0; !canceled.isCanceled() && col < tiles[row].length; col++) {
                            tileIndex = tiles[row][col];
                            try {
                                // If execute rejects the task, it throws before add, so the
                                // rejected task is logged and never counted by the wait below.
                                task = taskPool.acquire();
                                task.setRequest(request);
                                task.setTileIndex(tileIndex);
                                if (executor != null) {
                                    executor.execute(task);
                                }
                                activeTasks.add(task);
                            } catch (final RejectedExecutionException reject) {
                                Logger.error(tag, "drawOverlayImage :: draw tile image task has been rejected; on screen coordinates [" + col + ", " + row + "]",
                                        reject);
                            }
                        }
                    }
                }

                // wait releases the lock, and each finishing task's notifyAll wakes this loop to
                // recheck. A canceled render leaves early, but tasks already queued keep running.
                while (!canceled.isCanceled() && !activeTasks.isEmpty()) {
                    activeTasks.wait();
                }
            }
        }

        @Override
        public void finishRender(final ImageOverlay.Cancelable canceled) throws InterruptedException {
            final int offset;
            int totalFrames;
            // Index and count are read together, so both come from the same state update.
            synchronized (indexLock) {
                offset = currentIndex;
                totalFrames = tileCount;
            }

            if (canceled.isCanceled()) {
                return; // loop ends
            }

            // next frame index, wrapping to the first after the last
            final int lastIndex = totalFrames - 1; // max index for last tile
            // Example: with 5 frames, lastIndex is 4, so offset 2 loads 3 and offset 4 wraps to 0.
            final int next = offset + 1;
            final int loadIndex = (next > lastIndex ? 0 : next);
            // counts drawn frames; the pass after a full loop enables the host once
            synchronized (countLock) {
                // Example with 3 frames: the first three calls raise pendingCount to 3. The fourth
                // call gives fcount 4, which equals the incremented local totalFrames, so the host
                // is enabled and pendingCount becomes 4. Later calls match neither branch. The
                // increment changes only the local copy, after lastIndex was fixed. With a null
                // host the counter stays at 3, and the check repeats on every pass.
                final int fcount = pendingCount + 1;
                if (fcount <= totalFrames) {
                    pendingCount = fcount;
                } else if (fcount == (++totalFrames)) {
                    if (host != null) {
                        host.enable();
                        pendingCount++;
                    }
                }
            }

            if (canceled.isCanceled()) {
                return; // loop ends
            }

            // the last frame uses its own delay
            final boolean isSpecialFrame = offset == lastIndex;
            final long playback = (isSpecialFrame ? LoopingLimits.lastFrameDelay : LoopingLimits.frameDelay);

            // Sleeping on the render thread paces playback; an interrupt surfaces to the caller as
            // InterruptedException.
            Thread.sleep(playback);

            if (canceled.isCanceled()) {
                return; // loop ends
            }

            // Checking cancellation after the sleep keeps a canceled loop from advancing the layer
            // to another frame.
            getLayer().showFrame(loadIndex);
        }

        @Override
        public void startRender(final ImageOverlay.Cancelable canceled) throws InterruptedException {
            // do nothing
        }

        @Override
        public void reset() {
            cancelAllTasks();
        }

        @Override
        public OverlayImage createImage(final MapCameraPosition position, final int width) {
            TileLayer layer = null;
            // Returns null for a missing or invalid camera position or for a non-positive width.
            // Otherwise it returns a pooled tile layer sized to the screen width, the visible
            // region and the tile zoom.
            if (position != null && position.isValid() && width > 0) { // screen width
                layer = MercatorTileOverlay.overlayPool.acquire();
                layer.updateViewport(width, position.getVisibleRegion(), position.getTilesZoom());
            }
            return layer;
        }

        @Override
        public boolean isReady() {
            boolean indexSet;
            synchronized (indexLock) {
                // Ready only once a frame index has been read and tileCount is nonzero.
                indexSet = (-1) != currentIndex;
                return indexSet && tileCount != 0;
            }
        }

        @Override
        public void prepareInvalidation() {
            cancelAllTasks();
        }
    }

    private class DrawTileTaskPool implements PoolFactory<DrawTileTask> {

        @Override
        public DrawTileTask create() {
            return new DrawTileTask();
        }

        @Override
        public void recycle(final DrawTileTask instance) {
            instance.reset();
        }

        @Override
        public String getPoolName() {
            return "DrawTileTaskInstancesPool";
        }
    }

    /**
     * Created in attach and released in onDestroy, so tasks may find it null or released when they
     * recycle.
     */
    private ObjectPool<DrawTileTask> taskPool;
    private final PoolFactory<DrawTileTask> taskPoolFactory = new DrawTileTaskPool();
    /**
     * Tasks queued for the current render; the set is also the monitor that renderOverlay waits
     * on.
     */
    private final Set<DrawTileTask> activeTasks = new HashSet<DrawTileTask>();

    /**
     * Only marks the tasks as canceled. Each still runs to its finally and removes itself, and
     * that removal blocks on this lock, so the set does not change during this loop.
     */
    private void cancelAllTasks() {
        synchronized (activeTasks) {
            for (DrawTileTask task : activeTasks) {
                task.cancel();
            }
        }
    }

    @Override
    protected void onStop2() {
        if (activeTasks != null) {
            cancelAllTasks();
        }
        super.onStop2();
        // Stopping re-enables the host and zeroes the frame counter, so the next loop enables the
        // host again after one full pass.
        if (host != null) {
            host.enable();
        }
        synchronized (countLock) {
            pendingCount = 0;
        }
    }

    @Override
    protected void processActiveLayerState() {
        super.processActiveLayerState();
        // Copies the frame's index and count under indexLock, then notifies the image overlay.
        final RasterLayerFrame frame = getFrameState();
        synchronized (indexLock) {
            currentIndex = frame.getCurrentIndex();
            tileCount = frame.getTileCount();
        }

        if (null != tileLoadHandle) {
            tileLoadHandle.onChanged();
        }
    }

    @Override
    protected void clearLayer() {
        // Clearing restarts the full-loop count that finishRender uses.
        synchronized (countLock) {
            pendingCount = 0;
        }
        super.clearLayer();
        if (tileLoadHandle != null) {
            tileLoadHandle.onChanged();
        }
    }

    @Override
    public void clear() {
        super.clear();
        layer2.clear();
    }

    @Override
    public void setEnabled(final boolean isEnabled) {
        super.setEnabled(isEnabled);
        layer2.setEnabled(isEnabled);
    }

    @Override
    public void attach(final MapOverlayHost ext) {
        super.attach(ext);
        // A new task pool of size 40 is created on first attach, or after onDestroy has released
        // the previous one.
        if (taskPool == null || taskPool.isReleased()) {
            taskPool = Pools.create(40, taskPoolFactory);
        }
        layer2.attach(host);
    }

    @Override
    public void onDestroy() {
        // The image overlay is destroyed first. Then the task pool is released and the executor
        // dropped, which makes any later render return early.
        layer2.onDestroy();
        if (taskPool != null) {
            taskPool.release();
            taskPool = null;
        }
        executor = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        layer2.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        layer2.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The image overlay saves its state before the superclass does.
        layer2.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        layer2.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        layer2.onStop();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        layer2.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void detach() {
        super.detach();
        layer2.detach();
    }

    @Override
    public void restoreState(final Bundle inState) {
        super.restoreState(inState);
        layer2.restoreState(inState);
        // Reapplies z-index and visibility to the image overlay after restoring, so it matches
        // this overlay.
        layer2.setZIndex(getZIndex());
        layer2.setVisible(isVisible());
    }

    @Override
    public void setZIndex(final float ix) {
        super.setZIndex(ix);
        layer2.setZIndex(ix);
    }

    @Override
    public void refresh() {
        super.refresh();
        layer2.refresh();
    }
}
