package app.map.overlay;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.google.android.gms.maps.model.Tile;

import app.map.tiles.MapTile;
import app.map.tiles.TileLayer;
import app.map.tile.BitmapTiles;
import app.util.pool.ObjectPool;
import app.util.pool.PoolFactory;
import app.util.pool.Pools;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * An abstract base implementation of the {@link TileSource} interface that provides
 * basic message processing, state control, tile caching, and task scheduling logic.
 * Subclasses are responsible for implementing {@link #decodeTile(MapTile, OverlayImage, Cancelable)},
 * which renders the bitmap of a single tile.<p>
 *
 * <p><b>Responsibilities:</b></p>
 * <ul>
 *     <li>Manages a background {@link android.os.HandlerThread} for message
 *         processing (e.g., viewport changes, pause/resume/cancel/restart, shutdown).</li>
 *     <li>Maintains a {@link TileLayer} that holds active tiles for the
 *         current viewport, and recycles/releases it as needed.</li>
 *     <li>Provides a {@link TileCache} for tracking which tiles have been cached.</li>
 *     <li>Tags each tile request with a label (e.g., {@code "x = 0; y = 1; zoom = 2"})
 *         in {@link #getTile(int, int, int)}.</li>
 *     <li>Handles concurrency via a reentrant lock, a read/write lock, and object pooling
 *         for tile tasks.</li>
 * </ul>
 */
abstract class AbstractTileLoader implements TileSource {
    /**
     * Shared by every instance; returned whenever no task could run or the loader shut down before
     * a bitmap was produced.
     */
    private static final Tile blankTile;
    private final Lock lock;
    private final Condition notPaused;
    private final Condition tileAvailable;
    private final TileCache cache;
    private final Set<TileTask> activeTasks;
    private final ReadWriteLock rwLock;
    /**
     * Bound to the write lock because awaitHandler waits on it while holding that lock; signalling
     * also requires the write lock.
     */
    private final Condition handlerReady;
    final String name;
    private ObjectPool<TileTask> callbackPool;
    private WorkerThread workerThread;
    private Handler workerHandler;
    private boolean shutdown;
    private MapCameraPosition currentRequest;
    private TileLayer tileLayer;
    private boolean paused;
    private int requestArg;

    static {
        // ARGB_8888 keeps an alpha channel, so erasing with 0 gives a fully transparent 1x1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0);
        blankTile = new Tile(1, 1, BitmapTiles.encode(bitmap));
    }

    AbstractTileLoader(String suffix) {
        lock = new ReentrantLock();
        notPaused = lock.newCondition();
        tileAvailable = lock.newCondition();
        cache = new TileCache();
        activeTasks = new HashSet<>();
        rwLock = new ReentrantReadWriteLock();
        handlerReady = rwLock.writeLock()
                .newCondition();
        // Example: subclass "Foo" with suffix "a" gives "Foo_a"; a null or empty suffix gives
        // plain "Foo".
        name = getClass().getSimpleName() + (TextUtils.isEmpty(suffix) ? "" : "_" + suffix);
    }

    /**
     * Checks if all tiles for the current {@link #tileLayer} are cached.
     */
    private boolean allTilesCached() {
        try {
            lock.lock();
            // No layer or a recycled layer counts as not cached; a layer with no tiles counts as
            // fully cached, because the loop never runs.
            boolean allCached = false;
            if (tileLayer != null && !tileLayer.isRecycled()) {
                allCached = true;
                Iterator<MapTile> iterator = tileLayer.getTiles().iterator();
                // Stops at the first tile that is not cached.
                while (allCached && iterator.hasNext()) {
                    MapTile mapTile = iterator.next();
                    allCached = cache.isCached(mapTile.getTileX(), mapTile.getTileY(), mapTile.getZoom());
                }
            }
            return allCached;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Cancels all active tasks and clears the cache.
     */
    private void cancelAllTasks() {
        try {
            lock.lock();
            // Only sets each task's flag; renderTile then renders its tile again instead of
            // returning it.
            for (TileTask task : activeTasks) {
                task.cancel();
            }
            // Clearing the cache keeps allTilesCached false until the re-rendered tiles are marked
            // again.
            cache.clear();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Checks whether this tile generator is in a shutdown state.
     */
    private boolean isShutdown() {
        try {
            lock.lock();
            return shutdown;
        } finally {
            lock.unlock();
        }
    }

    /**
     * If all tiles are cached, calls the empty callback {@link #onAllTilesCached()}.
     */
    private void notifyIfCached() {
        try {
            lock.lock();
            // The lock is reentrant, so this is also called from code that already holds it.
            if (allTilesCached()) {
                onAllTilesCached();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Blocks the calling thread until the tile state changes or this tile generator shuts down.
     */
    private void waitForTile(String tag) throws InterruptedException {
        try {
            lock.lock();
            // A single wait with no condition check; the caller's loop re-checks the tile after
            // any wakeup. Woken by viewport updates, shutdown and release.
            tileAvailable.await();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Blocks the calling thread until the worker handler is ready or this tile generator shuts down.
     */
    private void awaitHandler() throws InterruptedException {
        try {
            rwLock.writeLock()
                    .lock();
            // Waits once rather than in a loop, so callers must still check workerHandler for null
            // afterwards. Signalled by onLooperPrepared, the shutdown message and release.
            if (workerHandler == null && !isShutdown()) {
                // wait for the worker thread to set up
                handlerReady.await();
            }
        } finally {
            rwLock.writeLock()
                    .unlock();
        }
    }

    /**
     * Blocks the calling thread until this tile generator is no longer paused.
     */
    private void awaitUnpaused(String tag) throws InterruptedException {
        try {
            lock.lock();
            // Never waits once shut down, so shutdown cannot leave tile threads blocked here.
            if (paused && !isShutdown()) {
                notPaused.await();
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Renders the bitmap of the given tile. A {@code null} result yields a blank tile.
     */
    protected abstract Bitmap decodeTile(MapTile tile, OverlayImage image, Cancelable cancelable);

    /**
     * Called when a tile is started by the generator. Subclasses may override to
     * track or log tile load operations.
     */
    public void onTileStart(int tileX, int tileY, int zoom) {
    }

    /**
     * Called when all tiles in the current {@link TileLayer} have been cached.
     */
    public void onAllTilesCached() {
    }

    /**
     * Sends a viewport update (message 1) to the
     * background thread, telling it to update the current tile layer.
     */
    @Override
    public void submitRequest(MapCameraPosition request, int arg) {
        try {
            awaitHandler();
            try {
                rwLock.readLock()
                        .lock();
                if (workerHandler != null) {
                    // Drops any viewport update still queued, so the worker only applies the
                    // latest one.
                    workerHandler.removeMessages(1);
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = request;
                    msg.arg1 = arg;
                    workerHandler.sendMessage(msg);
                }
            } finally {
                rwLock.readLock()
                        .unlock();
            }
        } catch (InterruptedException e) {
            // An interrupted caller loses this request without any notice.
            return;
        }
    }

    /**
     * Sends a shutdown message (6) to the background thread, which marks this
     * tile generator as shut down and wakes all waiting threads.
     */
    @Override
    public void signalShutdown() {
        try {
            awaitHandler();
            try {
                rwLock.readLock()
                        .lock();
                if (workerHandler != null) {
                    // Coalesces repeated shutdown requests into one pending message.
                    workerHandler.removeMessages(6);
                    workerHandler.sendEmptyMessage(6);
                }
            } finally {
                rwLock.readLock()
                        .unlock();
            }
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Cancels all tasks, releases the tile layer and the task pool, marks this
     * tile generator as shut down and stops the background thread.
     */
    @Override
    public void release() {
        // Task and state cleanup happens under the main lock; the worker thread is stopped
        // afterwards under the write lock. The two locks are never held together here.
        try {
            lock.lock();
            cancelAllTasks();

            if (tileLayer != null && !tileLayer.isRecycled()) {
                tileLayer.release();
            }
            if (callbackPool != null) {
                callbackPool.release();
                callbackPool = null;
            }

            shutdown = true;
            // Wakes tile threads blocked on pause or on a tile so that they see shutdown and
            // return the blank tile.
            notPaused.signalAll();
            tileAvailable.signalAll();
        } finally {
            lock.unlock();
        }

        // stop worker thread:
        try {
            rwLock.writeLock()
                    .lock();
            if (workerHandler != null) {
                // Drops every queued message kind so nothing runs after the thread is told to
                // quit.
                workerHandler.removeMessages(1);
                workerHandler.removeMessages(2);
                workerHandler.removeMessages(4);
                workerHandler.removeMessages(3);
                workerHandler.removeMessages(5);
                workerHandler.removeMessages(6);

                workerThread.quit();
                workerThread = null;
                workerHandler = null;
            }
            // Signalled even when no handler was ever created, so awaitHandler callers never block
            // forever; they then see a null handler and send nothing.
            handlerReady.signalAll();
        } finally {
            rwLock.writeLock()
                    .unlock();
        }
    }

    /**
     * Sends a cancellation request (message 2) to the background thread,
     * asking it to cancel all active tile tasks and clear the cache.
     */
    @Override
    public void cancelTasks() {
        try {
            awaitHandler();
            if (workerHandler != null) {
                workerHandler.removeMessages(2);
                workerHandler.sendEmptyMessage(2);
            }
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Sends a resume message (4) to the background thread,
     * resuming any paused tasks or waiting states.
     */
    @Override
    public void resume() {
        try {
            awaitHandler();
            try {
                rwLock.readLock()
                        .lock();
                if (workerHandler != null) {
                    workerHandler.removeMessages(4);
                    workerHandler.sendEmptyMessage(4);
                }
            } finally {
                rwLock.readLock()
                        .unlock();
            }
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Creates the task pool if needed and starts the background thread that handles
     * messages such as viewport updates, pause, resume, etc.
     */
    @Override
    public void start2() {
        // A released pool is replaced, so calling start2 after release makes getTile produce real
        // tasks again.
        if (callbackPool == null || callbackPool.isReleased()) {
            callbackPool = Pools.create(30, new TaskPoolCallback());
        }
        try {
            lock.lock();
            // workerHandler becomes available only once onLooperPrepared runs on the new thread;
            // until then senders block in awaitHandler.
            workerThread = new WorkerThread();
            workerThread.start();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends a restart message (5) to the background thread,
     * clearing the shutdown state of this tile generator.
     */
    @Override
    public void restart() {
        try {
            awaitHandler();
            try {
                rwLock.readLock()
                        .lock();
                if (workerHandler != null) {
                    workerHandler.removeMessages(5);
                    workerHandler.sendEmptyMessage(5);
                }
            } finally {
                rwLock.readLock()
                        .unlock();
            }
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Retrieves a {@link Tile} for the given coordinates, or a blank tile if none could be rendered.
     * The tag is built as {@code "x = [tileX]; y = [tileY]; zoom = [zoom]"}.
     */
    @Override
    public final Tile getTile(int tileX, int tileY, int zoom) {
        // Example: getTile(3, 5, 7) gives "x = 3; y = 5; zoom = 7".
        final String tag = "x = " + tileX + "; y = " + tileY + "; zoom = " + zoom;
        TileTask task = null;
        // Before start2 or after release there is no pool, so the blank tile is returned
        // immediately.
        if (callbackPool != null && !callbackPool.isReleased()) {
            task = callbackPool.acquire();
            task.setTag(tag);
            task.setTileX(tileX);
            task.setTileY(tileY);
            task.setZoom(zoom);
        }

        if (task != null) {
            try {
                try {
                    lock.lock();
                    activeTasks.add(task); // to support cancellation
                } finally {
                    lock.unlock();
                }

                // Blocks while paused and until the current layer yields an initialized tile or
                // the loader shuts down.
                task.loadTile();

                // Any exception, including an interrupt, is swallowed and ends in the blank tile.
                return task.renderTile();
            } catch (Exception ex) {
                // ignore
            } finally {
                try {
                    lock.lock();
                    // Removed before recycling so that cancelAllTasks can never flag a task that
                    // has already gone back to the pool.
                    activeTasks.remove(task); // for cancellation support
                    task.returnToPool();
                } finally {
                    lock.unlock();
                }
            }
        }
        return blankTile;
    }

    /**
     * Sends a pause message (3) to the background thread,
     * pausing ongoing tile operations until {@code resume()} is called.
     */
    @Override
    public void pause() {
        try {
            awaitHandler();
            try {
                rwLock.readLock()
                        .lock();
                if (workerHandler != null) {
                    workerHandler.removeMessages(3);
                    workerHandler.sendEmptyMessage(3);
                }
            } finally {
                rwLock.readLock()
                        .unlock();
            }
        } catch (InterruptedException ignore) {
        }
    }

    /**
     * Handles the background thread's messages (update viewport, cancel tasks, etc.).
     * If the main lock is busy, the message is posted again.
     */
    private class MessageCallback implements Handler.Callback {
        /**
         * Handlers use tryLock so the worker thread never blocks on the main lock; a busy lock
         * re-posts the message to the end of the queue, and the message is retried until the lock
         * is free.
         */
        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = true;

            switch (msg.what) {
                case 1: // update viewport
                    if (lock.tryLock()) {
                        try {
                            MapCameraPosition request = (MapCameraPosition) msg.obj;
                            int arg = msg.arg1;
                            // store the current request
                            currentRequest = request;
                            requestArg = arg;

                            // release the old layer and create a new one
                            if (tileLayer != null) {
                                tileLayer.release();
                            }
                            // The previous layer is released before a new one is taken from the
                            // shared pool, so only one layer is held at a time.
                            tileLayer = MercatorTileOverlay.overlayPool.acquire();
                            // A null or invalid request leaves the new layer empty, but waiting
                            // tile threads are still woken.
                            if (currentRequest != null && currentRequest.isValid()) {
                                tileLayer.updateViewport(requestArg, currentRequest.getVisibleRegion(),
                                        currentRequest.getTilesZoom());
                                tileLayer.refresh();

                                notifyIfCached();
                            }
                            // notify threads that the tile's state has changed
                            tileAvailable.signalAll();
                        } finally {
                            lock.unlock();
                        }
                    } else {
                        try {
                            rwLock.readLock()
                                    .lock();
                            if (workerHandler != null) {
                                // The fields are copied into a new message because the looper
                                // recycles the original after this method returns.
                                Message message = Message.obtain();
                                message.what = 1;
                                message.obj = msg.obj;
                                message.arg1 = msg.arg1;
                                workerHandler.sendMessage(message);
                            }
                        } finally {
                            rwLock.readLock()
                                    .unlock();
                        }
                    }
                    break;
                case 2: // cancel
                    if (lock.tryLock()) {
                        try {
                            cancelAllTasks();
                        } finally {
                            lock.unlock();
                        }
                    } else {
                        try {
                            rwLock.readLock()
                                    .lock();
                            if (workerHandler != null) {
                                workerHandler.sendEmptyMessage(2);
                            }
                        } finally {
                            rwLock.readLock()
                                    .unlock();
                        }
                    }
                    break;
                case 3: // pause
                    if (lock.tryLock()) {
                        try {
                            paused = true;
                        } finally {
                            lock.unlock();
                        }
                    } else {
                        try {
                            rwLock.readLock()
                                    .lock();
                            if (workerHandler != null) {
                                workerHandler.sendEmptyMessage(3);
                            }
                        } finally {
                            rwLock.readLock()
                                    .unlock();
                        }
                    }
                    break;
                case 4: // resume
                    if (lock.tryLock()) {
                        try {
                            paused = false;
                            notPaused.signalAll();
                        } finally {
                            lock.unlock();
                        }
                    } else {
                        try {
                            rwLock.readLock()
                                    .lock();
                            if (workerHandler != null) {
                                workerHandler.sendEmptyMessage(4);
                            }
                        } finally {
                            rwLock.readLock()
                                    .unlock();
                        }
                    }
                    break;
                case 5: // restart
                    if (lock.tryLock()) {
                        try {
                            // Only clears the flag; a worker thread stopped by release is not
                            // restarted.
                            shutdown = false;
                        } finally {
                            lock.unlock();
                        }
                    } else {
                        try {
                            rwLock.readLock()
                                    .lock();
                            if (workerHandler != null) {
                                workerHandler.sendEmptyMessage(5);
                            }
                        } finally {
                            rwLock.readLock()
                                    .unlock();
                        }
                    }
                    break;
                case 6: // shutdown
                    // mark shutdown and wake up any waiting threads
                    try {
                        lock.lock();
                        shutdown = true;

                        notPaused.signalAll();
                        tileAvailable.signalAll();
                    } finally {
                        lock.unlock();
                    }
                    try {
                        rwLock.writeLock()
                                .lock();
                        // Also wakes threads waiting in awaitHandler, which then see the shutdown
                        // flag and stop waiting.
                        handlerReady.signalAll();
                    } finally {
                        rwLock.writeLock()
                                .unlock();
                    }
                    break;
                default:
                    handled = false;
            }
            return handled;
        }
    }

    private final class TileCache {
        /**
         * Indexed as zoom, then tileY, then tileX. Example: markCached(4, 9, 12) sets
         * levels[12][9][4] = true.
         */
        private final SparseArray<SparseArray<SparseBooleanArray>> levels;

        private TileCache() {
            levels = new SparseArray<>();
        }

        /**
         * Synchronized on the cache itself, independent of the main lock.
         */
        private synchronized void markCached(int tileX, int tileY, int zoom) {
            SparseArray<SparseBooleanArray> y = levels.get(zoom);
            if (y == null) {
                y = new SparseArray<>();
                levels.put(zoom, y);
            }
            SparseBooleanArray x = y.get(tileY);
            if (x == null) {
                x = new SparseBooleanArray();
                y.put(tileY, x);
            }
            x.put(tileX, true);
        }

        private synchronized void clear() {
            levels.clear();
        }

        private synchronized boolean isCached(int tileX, int tileY, int zoom) {
            boolean result = false;
            SparseArray<SparseBooleanArray> y = levels.get(zoom);
            if (y != null) {
                SparseBooleanArray x = y.get(tileY);
                if (x != null) {
                    // A tileX missing from the row reads as false.
                    result = x.get(tileX);
                }
            }
            return result;
        }

        private synchronized void unmark(int tileX, int tileY, int zoom) {
            SparseArray<SparseBooleanArray> y = levels.get(zoom);
            if (y != null) {
                SparseBooleanArray x = y.get(tileY);
                if (x != null) {
                    x.delete(tileX);
                    // Empty rows and empty zoom levels are removed so that unmarked tiles leave no
                    // empty maps behind.
                    if (x.size() == 0) {
                        y.delete(tileY);
                    }
                }
                if (y.size() == 0) {
                    levels.delete(zoom);
                }
            }
        }
    }

    private class WorkerThread extends HandlerThread {
        public WorkerThread() {
            // Example: loader name "Foo_a" gives the thread name "Foo_a_WorkerThread".
            super(name + "_" + WorkerThread.class.getSimpleName());
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            try {
                rwLock.writeLock()
                        .lock();
                // Created on the worker thread, so the handler uses this thread's looper.
                workerHandler = new Handler(new MessageCallback());
                handlerReady.signalAll();
            } finally {
                rwLock.writeLock()
                        .unlock();
            }
        }
    }

    private class TaskPoolCallback implements PoolFactory<TileTask> {
        @Override
        public String getPoolName() {
            return "GetTileTaskCallbackInstancesPool";
        }

        @Override
        public TileTask create() {
            return new TileTask();
        }

        @Override
        public void recycle(TileTask object) {
            // Recycling resets the task and releases its provider back to the overlay pool.
            object.reset();
        }
    }

    private class TileTask implements Cancelable {
        private boolean canceled;
        private int tileX;
        private int tileY;
        private int zoom;
        private MapTile tile;
        private TileLayer provider;
        private String tag;

        private TileTask() {
            super();
            // -1 marks a task whose coordinates have not been assigned.
            tileX = tileY = zoom = -1;
        }

        private void loadTile() throws InterruptedException {
            // check if we are paused, and await resume if necessary
            awaitUnpaused(tag);
            try {
                lock.lock();
                // unmark corresponding tile in cache
                cache.unmark(tileX, tileY, zoom);
                // notify callback that generator will give tile at specified offset
                onTileStart(tileX, tileY, zoom);
                // Each attempt takes a fresh provider; the loop ends once a tile is initialized or
                // on shutdown. If it ends on shutdown, tile may still be null, and renderTile then
                // returns the blank tile without rendering.
                while (tile == null || !tile.isInitialized()) {
                    if (isShutdown()) {
                        break;
                    }
                    // release the old layer and create a new one
                    if (provider != null) {
                        provider.release();
                    }
                    provider = MercatorTileOverlay.overlayPool.acquire();
                    // Without a positive requestArg and a valid request, the provider is used
                    // without a viewport.
                    if (requestArg > 0 && currentRequest != null && currentRequest.isValid()) {
                        provider.updateViewport(requestArg, currentRequest.getVisibleRegion(), zoom);
                    }
                    // get the tile
                    tile = provider.getTile(tileX, tileY, zoom);

                    if (tile == null || !tile.isInitialized()) {
                        if (isShutdown()) {
                            break;
                        }
                        // Waits until a viewport update, shutdown or release signals
                        // tileAvailable, then retries.
                        waitForTile(tag);
                    }
                }
            } finally {
                lock.unlock();
            }

            // check if we are paused, and await resume if necessary
            awaitUnpaused(tag);
        }

        /**
         * Reads and clears in one synchronized step, so each cancel causes exactly one re-render.
         */
        private synchronized boolean consumeCanceled() {
            boolean result = canceled;
            canceled = false;
            return result;
        }

        private Tile renderTile() throws InterruptedException {
            Tile tile;
            // Pause is re-checked between each step so a long decode does not run or return while
            // paused.
            while (!AbstractTileLoader.this.isShutdown()) {
                // check if we are paused, and await resume if necessary
                awaitUnpaused(tag);

                // start with blank tile
                tile = blankTile;

                // decode tile:
                Bitmap bitmap = decodeTile(this.tile, provider, this);

                // check if we are paused, and await resume if necessary
                awaitUnpaused(tag);

                if (bitmap != null) {
                    final int size = this.tile.getSize();
                    // Tiles are square; the size comes from the frame tile, not from the bitmap.
                    tile = new Tile(size, size, BitmapTiles.encode(bitmap));
                    // The returned bitmap is recycled here, so decodeTile must not keep or reuse
                    // it.
                    bitmap.recycle();
                }

                // check if we are paused, and await resume if necessary
                awaitUnpaused(tag);

                try {
                    lock.lock();
                    if (consumeCanceled()) {
                        // if scheduler requested task cancellation, then continue rendering corresponding tile.
                        continue;
                    }

                    // mark corresponding tile in cache and notify scheduler if all tiles are retrieved
                    if (tile != null) {
                        // Blank results are marked as cached too.
                        cache.markCached(tileX, tileY, zoom);
                        notifyIfCached();
                    }
                    boolean needUpdate = true;
                    // check if the tile of the current layer has a different size than the rendered one
                    if (tileLayer != null && !tileLayer.isRecycled()) {
                        MapTile frameTile = tileLayer.getTile(tileX, tileY, zoom);
                        // A changed tile size means the layer was rebuilt for another zoom; this
                        // task's tile is rebuilt from the current request and rendered again.
                        if (frameTile != null && frameTile.getSize() != this.tile.getSize()) {
                            // recreate the tile (with the desired tile size)
                            provider.release();
                            provider = MercatorTileOverlay.overlayPool.acquire();
                            provider.updateViewport(requestArg, currentRequest.getVisibleRegion(),
                                    currentRequest.getTilesZoom());
                            this.tile = provider.getTile(tileX, tileY, zoom);

                            // render again with the recreated tile
                            needUpdate = false;
                        }
                    }
                    if (needUpdate) {
                        // return retrieved tile to scheduler
                        return tile;
                    }
                } finally {
                    lock.unlock();
                }
            }

            return blankTile;
        }

        private void returnToPool() {
            if (callbackPool != null && !callbackPool.isReleased()) {
                callbackPool.recycle(this);
            }
        }

        /**
         * Synchronized with cancel and isCanceled so that a reset cannot interleave with a flag
         * change.
         */
        private synchronized void reset() {
            tag = null;
            // tile task is now in the pool
            canceled = false;
            tileX = tileY = zoom = -1;

            // release the provider if it is non null
            if (provider != null) {
                provider.release();
                provider = null;
            }

            // clear acquired frame tile
            tile = null;
        }

        private synchronized void setTag(String tag) {
            this.tag = tag;
        }

        private void setTileX(int tileX) {
            this.tileX = tileX;
        }

        private void setTileY(int tileY) {
            this.tileY = tileY;
        }

        private void setZoom(int zoom) {
            this.zoom = zoom;
        }

        /**
         * Only sets the flag; the task keeps running and is re-rendered in renderTile.
         */
        private synchronized void cancel() {
            // set flag variable
            canceled = true;
        }

        @Override
        public synchronized boolean isCanceled() {
            return canceled;
        }
    }
}
