/*
 * Renders a full-viewport overlay bitmap on a background thread and shows it on a GoogleMap as a
 * ground overlay. Viewport and lifecycle callbacks call initiateInvalidation, which asks the
 * ImageProvider for a new OverlayImage and hands it to InvalidationThread. The thread waits while
 * suspended, has the provider draw into the shared BitmapBuffer, then posts message 2 so the
 * handler thread adds the ground overlay. After each message the thread blocks on lock until the
 * handler notifies it, so message 2 is handled before message 3 is sent. Message 3, delayed by 100
 * ms, removes replaced overlays and makes the new one opaque, and provider changes arrive through
 * the UpdateListener as message 1, which starts another pass.
 */
package app.map.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;

import app.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements Handler.Callback so the render thread never touches GoogleMap or GroundOverlay
 * objects; it passes options to handleMessage instead.
 */
class ImageOverlay extends BaseOverlay implements Handler.Callback {

    /**
     * Holds at most one pending request: each requestInvalidate overwrites image, camera and size
     * and sets cancelled, so a pass in progress aborts at its next shouldStop check and the loop
     * starts over with the newest data. Fields are guarded by this thread object's monitor.
     */
    private class InvalidationThread extends Thread implements Cancelable {

        final String tag = InvalidationThread.class.getSimpleName();

        /**
         * Images replaced by newer requests; they are released in doInvalidate's finally block or
         * on interrupt rather than at once, because the running pass may still be drawing them.
         */
        private final List<OverlayImage> recycleQueue = new ArrayList<>();

        private OverlayImage currentImage;
        private MapCameraPosition cameraPosition;

        private int width;
        private int height;

        /**
         * Set by requestInvalidate and cancel, cleared only by consumeRequest at the start of the
         * next pass.
         */
        private boolean cancelled;
        /**
         * True while the overlay is deactivated; awaitResume holds the pass until resumeRendering
         * clears it.
         */
        private boolean suspended;
        private boolean hasRequest;

        InvalidationThread(String threadName) {
            super(threadName);
        }

        /**
         * Rendering needs a positive size, a live image and a camera position; for example width 0
         * before the map is laid out makes doInvalidate log a warning and stop.
         */
        private boolean canInvalidate() {
            OverlayImage image = getCurrentImage();
            return getWidth() > 0
                    && getHeight() > 0
                    && image != null && !image.isRecycled()
                    && getCameraPosition() != null;
        }

        /**
         * Resets the provider before taking the monitor, then sets cancelled without hasRequest,
         * so the running pass stops and the loop waits for the next request; notifyAll also
         * releases awaitResume.
         */
        private void cancel() {
            imageProvider.reset();
            synchronized (this) {
                cancelled = true;
                notifyAll();
            }
        }

        /*
         * Runs on the invalidation thread only. Stops when cancelled or
         * when data needed for drawing is missing.
         */
        private void doInvalidate() throws InterruptedException {
            // The finally block releases queued images on every exit path, including the early
            // returns and an InterruptedException thrown from the provider or lock.wait.
            try {
                // release overlay
                handler.removeMessages(3);
                // set overlay
                handler.removeMessages(2);

                // shouldStop is checked between each step so a newer request or a cancel ends a
                // long pass promptly.
                if (shouldStop()) {
                    return;
                }

                // The thread passes itself as the Cancelable so the provider can poll isCanceled
                // during its own work.
                imageProvider.startRender(this);

                if (shouldStop()) {
                    return;
                }

                if (!canInvalidate()
                        || !imageProvider.isReady()) {
                    Logger.warn(tag, "doInvalidate :: stopping invalidation; cannot draw overlay image due to missing data");
                    return;
                }

                // Size is read once so the buffer and the draw use the same values even if a new
                // request changes them mid-pass.
                int mapWidth = getWidth();
                int mapHeight = getHeight();

                if (shouldStop()) {
                    return;
                }
                // Reuses or reallocates the bitmap and clears it; both sizes are positive here
                // because canInvalidate checked them.
                bitmapBuffer.ensureSize(mapWidth, mapHeight);

                // Re-read because interrupt may have recycled the image, or a new request replaced
                // it, during the steps above.
                OverlayImage currentImage = getCurrentImage();
                MapCameraPosition cameraPosition = getCameraPosition();

                if (shouldStop()
                        || currentImage == null
                        || currentImage.isRecycled()
                        || cameraPosition == null
                        || !cameraPosition.isValid()) {
                    return;
                }

                imageProvider.renderOverlay(bitmapBuffer, currentImage, cameraPosition, this);

                if (shouldStop()) {
                    return;
                }
                // Blocks until the handler thread has added the new ground overlay and removed the
                // previous ones.
                replaceOverlayImage();

                if (shouldStop()) {
                    return;
                }

                // Reached only after a complete, uncancelled hand-off to the map.
                imageProvider.finishRender(this);
            } finally {
                // Recycle old overlay images
                releaseImages();
            }
        }

        /**
         * These getters are synchronized because requestInvalidate writes the fields from another
         * thread.
         */
        private synchronized MapCameraPosition getCameraPosition() {
            return cameraPosition;
        }

        private synchronized int getHeight() {
            return height;
        }

        private synchronized int getWidth() {
            return width;
        }

        private synchronized OverlayImage getCurrentImage() {
            return currentImage;
        }

        /**
         * Runs on the caller's thread. pImage may be null when the camera is not yet valid; the
         * pass then stops at canInvalidate. The old image is queued rather than released because a
         * running pass may still use it, and setting cancelled aborts that pass.
         */
        private void requestInvalidate(OverlayImage pImage, MapCameraPosition pCameraPosition, int pWidth,
                                       int pHeight) {
            imageProvider.prepareInvalidation();
            synchronized (this) {
                if (currentImage != null) {
                    recycleQueue.add(currentImage);
                }
                this.currentImage = pImage;
                this.cameraPosition = pCameraPosition;

                this.width = pWidth;
                this.height = pHeight;

                this.hasRequest = true;
                cancelled = true;

                notifyAll();
            }
        }

        /**
         * Interruption counts as a stop, so onDestroy ends a pass the same way a cancel does.
         */
        private synchronized boolean shouldStop() {
            return cancelled || isInterrupted();
        }

        /**
         * Takes the pending flag and clears cancelled together, so the cancellation raised against
         * the previous pass does not abort the new one.
         */
        private synchronized boolean consumeRequest() {
            boolean result = hasRequest;
            hasRequest = false;
            cancelled = false;
            return result;
        }

        private synchronized void releaseImages() {
            Iterator<OverlayImage> iterator = recycleQueue.iterator();
            while (iterator.hasNext()) {
                final OverlayImage overlayImage = iterator.next();
                overlayImage.release();
                iterator.remove();
            }
        }

        /**
         * detachBitmap gives the rendered bitmap to the map and leaves the buffer empty, so the
         * next ensureSize allocates a new bitmap instead of erasing or recycling this one.
         */
        private void replaceOverlayImage() throws InterruptedException {
            Bitmap bitmap = bitmapBuffer.detachBitmap();

            // Null if no bitmap has been allocated since the last detach or recycle.
            if (bitmap == null) {
                Logger.error(tag, "replaceCurrentOverlayImage :: current overy image is not available");
                return;
            }

            if (shouldStop()) {
                return;
            }

            OverlayImage currentImage = getCurrentImage();
            if (currentImage == null || currentImage.isRecycled()) {
                return;
            }

            // The new overlay starts at 0.95 transparency, nearly invisible, so the previous one
            // stays the visible image until message 3 removes it and makes this one opaque.
            final GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions()
                    .anchor(0.5f, 0.5f)
                    .positionFromBounds(currentImage.getBounds())
                    .image(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .transparency(0.95f);

            // The lock is held from sendMessage to wait, and the handler needs it to notify, so
            // the notification cannot arrive before this thread is waiting.
            synchronized (lock) {
                Message msg = Message.obtain();
                // set overlay
                msg.what = 2;
                msg.obj = groundOverlayOptions;

                if (shouldStop()) {
                    return;
                }
                handler.sendMessage(msg);
                // wait while UI thread is setting overlay
                lock.wait();

                if (shouldStop()) {
                    return;
                }
                msg = Message.obtain();
                // release overlay
                msg.what = 3;
                // The 100 ms delay keeps old and new overlays on the map together briefly before
                // the old ones are removed.
                handler.sendMessageDelayed(msg, 100L);
                // wait while UI thread is removing previous overlays
                lock.wait();
            }
        }

        private synchronized void resumeRendering() {
            suspended = false;
            notifyAll();
        }

        private synchronized void suspendRendering() {
            suspended = true;
        }

        /**
         * Loops to cope with spurious wakeups, and also exits on cancel or interrupt so a
         * suspended thread can still stop.
         */
        private synchronized void awaitResume() throws InterruptedException {
            while (!shouldStop()
                    && suspended) {
                wait();
            }
        }

        /**
         * Interrupts first so shouldStop is true, then releases the current and queued images; a
         * pass still running finds no image and stops.
         */
        @Override
        public void interrupt() {
            super.interrupt();
            synchronized (this) {
                if (currentImage != null) {
                    recycleQueue.add(currentImage);
                    currentImage = null;
                }
                releaseImages();
            }
        }

        @Override
        public boolean isCanceled() {
            return shouldStop();
        }

        /**
         * Waits only if no request arrived after consumeRequest; the check and the wait share the
         * monitor used by requestInvalidate's notifyAll, so a request is not missed. An
         * InterruptedException from any wait ends the loop and the thread.
         */
        @Override
        public final void run() {
            try {
                while (!isInterrupted()) {
                    if (consumeRequest()) {
                        awaitResume();
                        doInvalidate();
                    } else {
                        synchronized (this) {
                            if (!hasRequest) {
                                wait();
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                Logger.exception(tag, "run :: interrupted", e);
            }
            Logger.debug(tag, "run :: stopping invalidation thread");
        }

    }


    interface UpdateListener {
        void onChanged();
    }

    /**
     * Per pass the render thread calls startRender, isReady, renderOverlay and finishRender in
     * that order; prepareInvalidation runs on each request and reset on cancel, both on the
     * caller's thread, and createImage runs in initiateInvalidation before each request.
     */
    interface ImageProvider {

        void setListener(UpdateListener l);

        OverlayImage createImage(MapCameraPosition cameraPosition, int mapViewWidth);

        void startRender(Cancelable cancelable) throws InterruptedException;

        void renderOverlay(BitmapBuffer buffer, OverlayImage image, MapCameraPosition cameraPosition, Cancelable cancelable) throws InterruptedException;

        void finishRender(Cancelable cancelable) throws InterruptedException;

        void reset();

        void prepareInvalidation();

        boolean isReady();
    }


    interface Cancelable {
        boolean isCanceled();
    }

    private final ImageProvider imageProvider;

    /**
     * Handler(Callback) binds to the looper of the thread that constructs the overlay, so
     * handleMessage runs there.
     */
    private final Handler handler = new Handler(this);

    /**
     * Only posts message 1, so it can be called from any thread; removing the pending one first
     * collapses a burst of changes into a single pass. Ignored after onDestroy.
     */
    private final UpdateListener invalidateListener = (() -> {
        if (!ImageOverlay.this.destroyed) {
            // recreate overlay
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }
    });

    /**
     * Overlay currently shown; assigned only by message 2 and cleared by clear.
     */
    private GroundOverlay overlayImage;
    /**
     * Overlays replaced by message 2 and not yet removed by message 3 or clear, kept in insertion
     * order without duplicates.
     */
    private final Set<GroundOverlay> previousOverlays = new LinkedHashSet<>();

    /**
     * Shared by the render thread and onDestroy; its methods are synchronized.
     */
    private final BitmapBuffer bitmapBuffer = new BitmapBuffer();

    /**
     * Monitor for the handshake between replaceOverlayImage and handleMessage.
     */
    private final Object lock = new Object();

    private InvalidationThread invalidationThread;
    /**
     * Volatile so the listener sees the write from onDestroy whatever thread calls it.
     */
    private volatile boolean destroyed;

    ImageOverlay(final Context context, ImageProvider pImageProvider)
            throws IllegalArgumentException {
        super(context);
        this.imageProvider = pImageProvider;
        pImageProvider.setListener(invalidateListener);
    }

    /**
     * Removes queued set, release and recreate messages so nothing from the cancelled pass reaches
     * the map after detach.
     */
    private void cancelInvalidation() {
        if (invalidationThread != null && invalidationThread.isAlive()) {
            Logger.debug(TAG, "cancelOverlayInvalidation");
            invalidationThread.cancel();
        }
        else {
            Logger.warn(TAG, "cancelOverlaysUpdate :: trying to cancel overlay invalidation after invalidation thread died");
        }

        // set, release and recreate overlay
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(1);

        // Wake up waiting InvalidationThread, just in case...
        synchronized (lock) {
            // Frees a render thread blocked in lock.wait whose reply message was just removed.
            lock.notifyAll();
        }
    }

    /**
     * Needs a valid camera and a positive width; otherwise returns null, which requestInvalidate
     * passes on and the pass then stops.
     */
    private OverlayImage createOverlayImage() {
        if (cameraPosition != null
                && cameraPosition.isValid()
                && ImageOverlay.this.width > 0) {
            return imageProvider.createImage(cameraPosition, ImageOverlay.this.width);
        }
        return null;
    }

    /**
     * Each call builds a new image even when the camera is unchanged; the previous one is queued
     * for release.
     */
    private void initiateInvalidation() {
        if (invalidationThread != null && invalidationThread.isAlive()) {
            Logger.debug(TAG, "initiateOverlayInvalidation :: mMapCameraPosition = " + cameraPosition
                    + "; mMapViewWidth = " + ImageOverlay.this.width + "; mMapViewHeight = " + ImageOverlay.this.height);
            invalidationThread.requestInvalidate(createOverlayImage(),
                    ImageOverlay.this.cameraPosition, ImageOverlay.this.width, ImageOverlay.this.height);
        } else {
            Logger.warn(TAG, "initiateOverlayInvalidation :: trying to perform invalidation after invalidation thread died");
        }
    }

    /**
     * Sets each overlay to 0.95 transparency before removing it, and leaves the set empty.
     */
    private void removePreviousImages() {
        Logger.debug(TAG, "removeRemovePrevImagesFromMap :: removing previous overlay images [" +
                previousOverlays.size() + "]");

        Iterator<GroundOverlay> iterator = previousOverlays.iterator();
        while (iterator.hasNext()) {
            GroundOverlay overlay = iterator.next();

            overlay.setTransparency(0.95f);
            overlay.remove();

            iterator.remove();
        }
    }

    private void resumeInvalidation() {
        if (invalidationThread != null && invalidationThread.isAlive()) {
            Logger.debug(TAG, "resumeOverlayInvalidation");
            invalidationThread.resumeRendering();
        }
        else {
            Logger.warn(TAG, "resumeOverlayInvalidation :: trying to resume overlay invalidation after invalidation thread died");
        }
    }

    private void suspendInvalidation() {
        if (invalidationThread != null && invalidationThread.isAlive()) {
            Logger.debug(TAG, "suspendOverlayInvalidation");
            invalidationThread.suspendRendering();
        }
        else {
            Logger.warn(TAG, "suspendOverlayInvalidation :: trying to suspend overlay invalidation after invalidation thread died");
        }
    }

    /**
     * Activate and deactivate resume and suspend rendering; attach and detach start and cancel a
     * pass.
     */
    @Override
    protected void onActivate() {
        super.onActivate();
        resumeInvalidation();
    }

    @Override
    protected void onAttach() {
        super.onAttach();
        initiateInvalidation();
    }

    @Override
    protected void onDetach() {
        super.onDetach();
        cancelInvalidation();
    }

    @Override
    protected void onDeactivate() {
        super.onDeactivate();
        suspendInvalidation();
    }

    /**
     * Removes current and previous overlays from the map but leaves the render thread running, so
     * a later pass can add a new one.
     */
    @Override
    public void clear() {
        super.clear();

        removePreviousImages();
        if (overlayImage != null) {
            overlayImage.remove();
        }
        overlayImage = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            // recreate overlay
            case 1:
                initiateInvalidation();
                break;

            // set overlay
            case 2:
                // Kept so it can move to previousOverlays once the new overlay is added.
                GroundOverlay oldOverlay = overlayImage;
                GroundOverlayOptions opt = (GroundOverlayOptions) msg.obj;
                // z-index and visibility are applied here, so changes made while the pass was
                // rendering still take effect.
                opt.zIndex(getZIndex())
                        .visible(isVisible());

                if(host != null) {
                    final GoogleMap map = host.getMap();
                    if (map != null) {
                        overlayImage = map.addGroundOverlay(opt);
                    }
                }

                if (oldOverlay != null) {
                    previousOverlays.add(oldOverlay);
                }
                // Wakes the render thread waiting after message 2.
                synchronized (lock) {
                    lock.notifyAll();
                }
                break;

            // release overlay
            case 3:
                // Removes replaced overlays and makes the current one fully opaque, then wakes the
                // render thread.
                removePreviousImages();
                if (overlayImage != null) {
                    overlayImage.setTransparency(0.0f);
                }
                synchronized (lock) {
                    lock.notifyAll();
                }
                break;

            default:
                handled = false;
                Logger.debug(TAG, "handleMessage :: unknown message [" + msg.what + "]");
                break;
        }
        return handled;
    }

    /**
     * Starts a render thread only if none is alive, so repeated attaches share one thread;
     * destroyed is cleared so the listener posts again.
     */
    @Override
    public void attach(MapOverlayHost host) {
        super.attach(host);
        if (invalidationThread == null
                || !invalidationThread.isAlive()) {
            invalidationThread = new InvalidationThread(TAG + "_invalidation_thread");
            invalidationThread.start();
        }
        destroyed = false;
    }

    /**
     * Stops and joins the render thread before clearing and recycling the buffer, so no pass draws
     * into a recycled bitmap. If the caller is interrupted while joining, its interrupt flag is
     * restored.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        if (invalidationThread != null) {
            invalidationThread.interrupt();
            try {
                invalidationThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            invalidationThread = null;
        }
        clear();
        bitmapBuffer.recycle();
        super.onDestroy();
    }

    /**
     * Applied to previous overlays too, since they stay on the map until message 3.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (overlayImage != null) {
            overlayImage.setVisible(visible);
        }
        for (GroundOverlay overlay : previousOverlays) {
            overlay.setVisible(visible);
        }
    }

    @Override
    public void setZIndex(float zIndex) {
        super.setZIndex(zIndex);
        if (overlayImage != null) {
            overlayImage.setZIndex(zIndex);
        }
        for (GroundOverlay overlay : previousOverlays) {
            overlay.setZIndex(zIndex);
        }
    }

    /**
     * Each viewport change requests a new pass, which cancels one in progress.
     */
    @Override
    public void onViewportChanged(MapCameraPosition cameraPosition) {
        super.onViewportChanged(cameraPosition);
        initiateInvalidation();
    }


    /**
     * A single reusable ARGB_8888 bitmap and canvas; the render thread fills and detaches it and
     * onDestroy recycles it.
     */
    static class BitmapBuffer {

        private Bitmap bitmap;
        private Canvas canvas;

        private synchronized Bitmap detachBitmap() {
            final Bitmap bitmap = this.bitmap;
            this.bitmap = null;
            this.canvas = null;
            return bitmap;
        }

        /**
         * For example a 1080x1920 bitmap asked for 1080x1920 is reused, while one asked for
         * 1080x1200 is recycled and replaced; either way the result is erased to transparent.
         */
        private synchronized void ensureSize(int mapWidth, int mapHeight) {

            boolean reCreate = true;

            if (bitmap != null) {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();

                // Reuse the bitmap if its size is unchanged
                if (bitmapWidth == mapWidth
                        && bitmapHeight == mapHeight) {
                    reCreate = false;
                } else {
                    bitmap.recycle();
                }
            }

            if (reCreate) {
                bitmap = Bitmap.createBitmap(mapWidth, mapHeight, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
            }
            bitmap.eraseColor(Color.TRANSPARENT);
        }

        private synchronized void recycle() {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
                canvas = null;
            }
        }

        /**
         * Canvas for providers to draw on; null after detach or recycle until the next ensureSize.
         */
        synchronized Canvas getCanvas() {
            return canvas;
        }
    }

    private static final Paint paint = new Paint();

    static {
        new Rect();
        paint.setColor(0xA3FAFAC0);
    }
}
