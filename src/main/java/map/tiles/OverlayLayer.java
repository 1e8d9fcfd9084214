/*
 * Draws a time-stepped image layer on a GoogleMap, either as a tile overlay showing the newest
 * frame or as a looping animation of pre-built mosaic frames. load posts a ValidFramesRequest.
 * When onSuccess receives frame times that differ from the stored ones, restart clears the map and
 * calls startTileOverlay or startMosaic, depending on mosaicMode. In mosaic mode a
 * TileMosaicBuilder calls onTileReady once per frame. Frames are cached, and the animator runnable
 * cycles through them every 500 ms. Each date change goes to the OverlayListener and to Observable
 * observers.
 */
package map.tiles;

import android.graphics.Bitmap;
import android.os.Handler;

import androidx.collection.LruCache;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.TimeZone;

public final class OverlayLayer extends Observable implements TileListener,
        ValidFramesCallback {

    private GoogleMap map;
    private OverlayListener listener;
    /**
     * Used when animated is false: each mosaic frame is its own hidden ground overlay, keyed
     * "frame" plus its index, holding up to frameTotal entries.
     */
    private LruCache<String, GroundOverlay> overlays;
    /**
     * Used when animated is true: frame images under the same keys, swapped one at a time into the
     * single groundOverlay.
     */
    private LruCache<String, BitmapDescriptor> descriptors;
    private TileOverlay tileOverlay;
    private GroundOverlay groundOverlay;

    private float transparency;
    private int frameIndex;
    /**
     * Counts onTileReady calls since the last reset and is compared with frameTotal to detect when
     * a mosaic build has finished.
     */
    private int processedCount;
    private int frameTotal;
    private boolean mosaicMode;
    private String baseLayer;
    private String layerName;
    private String layerStyle;
    private ValidFramesRequest frameRequest;
    private ValidFrames validFrames;
    private TileMosaicBuilder mosaicBuilder;
    private static boolean animated;
    private ArrayList<Calendar> dates;

    private Handler handler;
    /**
     * Advances one frame per tick by incrementing first and wrapping when the index reaches the
     * cache size. For example, with 6 cached frames the tick after frame 5 shows frame 0.
     * showNextFrame reposts the runnable in the other branch, and this branch reposts it directly.
     */
    private Runnable animator = new Runnable() {
        @Override
        public void run() {

            frameIndex += 1;

            if (!animated) showNextFrame();
            else {
                if (frameIndex == descriptors.size())
                    frameIndex = 0;

                BitmapDescriptor d = descriptors.get("frame" + frameIndex);
                if (d != null && groundOverlay != null) {
                    groundOverlay.setImage(d);
                    publishCurrentDate();
                }
                handler.postDelayed(animator, 500);
            }
        }
    };

    public OverlayLayer(GoogleMap map, OverlayListener listener) {
        super();
        this.map = map;
        this.listener = listener;
        transparency = 0.0f;
        frameIndex = 0;
        processedCount = 0;
        frameTotal = 6;
        mosaicMode = false;
        handler = new Handler();
    }

    private void publishCurrentDate() {
        Calendar time = null;
        if (!mosaicMode) {
            // Outside mosaic mode the tile overlay shows the newest time, so the date is the last
            // entry of the base layer's frame list, parsed as UTC.
            List<String> frames = validFrames.getFrames(baseLayer);
            if (frames != null) {
                String timeStr = frames.get(frames.size() - 1);
                time = TileUtils.parseDateAt(timeStr, 0, "yyyy-MM-dd'T'HH:mm:ss", TimeZone
                        .getTimeZone("UTC"));
                if (listener != null)
                    listener.onOverlayDateChanged(time);
                notifyDateObservers(time);
            }
        } else {
            // In mosaic mode this is the date of the visible frame, so dates from onDatesLoaded
            // needs an entry for every frame index.
            time = dates.get(frameIndex);
            if (listener != null)
                listener.onOverlayDateChanged(time);
            notifyDateObservers(time);
        }
    }

    private void onFrameProcessed() {
        processedCount += 1;

        if (listener != null)
            listener.onOverlayFrameProcessed(processedCount, frameTotal);

        // Once every expected frame has arrived the builder is detached, so onTileReady drops any
        // later deliveries.
        if (processedCount == frameTotal)
            cancelMosaic();
    }

    /**
     * Each frame becomes a hidden ground overlay anchored at the top-left of bounds. An
     * OutOfMemoryError while building it drops only that frame.
     */
    private void addGroundOverlay(Bitmap bitmap, int index, LatLngBounds bounds) {
        GroundOverlay overlay = null;
        if (bitmap != null) {
            try {
                GroundOverlayOptions options = new GroundOverlayOptions().zIndex(100f);
                options.image(BitmapDescriptorFactory.fromBitmap(bitmap))
                        .anchor(0, 0)
                        .positionFromBounds(bounds);
                overlay = map.addGroundOverlay(options);
                if (overlay != null) overlay.setVisible(false);
            } catch (OutOfMemoryError e) {
                overlay = null;
            }
        }
        if (overlay != null) {
            // The first stored frame creates the cache and starts the animation 500 ms later.
            // Later frames only join the cache.
            if (overlays == null) {
                overlays = new LruCache<>(frameTotal);
                handler.postDelayed(animator, 500);
            }
            overlays.put("frame" + index, overlay);
            overlay.setTransparency(transparency);
        }
    }

    private void showNextFrame() {
        if (frameIndex == overlays.size())
            frameIndex = 0;
        for (int i = 0; i < overlays.size(); i++) {
            GroundOverlay o = overlays.get("frame" + i);
            if (o != null) {
                o.setVisible(i == frameIndex);
                publishCurrentDate();
            }
        }
        handler.postDelayed(animator, 500);
    }

    private void notifyDateObservers(Calendar date) {
        setChanged();
        notifyObservers(date);
    }

    /**
     * Reports progress 0 of frameTotal first. Setting the builder's listener sends the dates and
     * starts tile loading, so it has to follow construction.
     */
    private void startMosaic() {

        notifyLoadingStarted();

        mosaicBuilder = new TileMosaicBuilder(map, baseLayer, layerName, layerStyle, validFrames, frameTotal);
        mosaicBuilder.setListener(this);
    }

    private void restart() {
        reset();

        if (mosaicMode)
            startMosaic();
        else
            startTileOverlay();
    }

    private void startTileOverlay() {
        TileOverlayOptions options = new TileOverlayOptions().zIndex(100f);
        options.tileProvider(new SwarmTileProvider(256, 256,
                baseLayer, layerName, layerStyle, validFrames));
        tileOverlay = map.addTileOverlay(options);

        publishCurrentDate();
    }

    private void cancelMosaic() {
        if (mosaicBuilder != null) {
            mosaicBuilder.setListener(null);
            mosaicBuilder = null;
        }
    }

    private void notifyLoadingStarted() {
        if (listener != null)
            listener.onOverlayFrameProcessed(0, frameTotal);
    }

    /**
     * Empties the layer: detaches any mosaic build, stops the animation and removes every map
     * object this layer added. It also forgets a pending frame request, so that request's
     * onSuccess is ignored.
     */
    public void reset() {
        cancelMosaic();
        frameIndex = 0;
        processedCount = 0;
        handler.removeCallbacks(animator);
        frameRequest = null;

        if (tileOverlay != null) {
            tileOverlay.remove();
            tileOverlay = null;
        }

        if (!animated)
            clearOverlays();
        else {
            if (groundOverlay != null) {
                groundOverlay.remove();
                groundOverlay = null;
            }
            if (descriptors != null) {
                descriptors.evictAll();
                descriptors = null;
            }
        }
    }

    private void clearOverlays() {
        if (overlays == null) return;
        Map<String, GroundOverlay> map = overlays.snapshot();
        for (String k : map.keySet()) {
            GroundOverlay o = overlays.get(k);
            o.remove();
        }
        overlays.evictAll();
        overlays = null;
    }

    /**
     * The request is posted on a Handler for the calling thread's looper, so it runs after the
     * current message. Its result arrives in onSuccess or onFailure.
     */
    public void load(String baseLayer, String layerName, String layerStyle) {
        this.baseLayer = baseLayer;
        this.layerName = layerName;
        this.layerStyle = layerStyle;

        frameRequest = new ValidFramesRequest(this, layerName);
        Handler handler = new Handler();
        handler.post(frameRequest);
    }

    @Override
    public void onTileReady(Bitmap bitmap, int index, LatLngBounds bounds) {
        // Frames delivered after cancelMosaic or reset are ignored.
        if (mosaicBuilder == null)
            return;

        // Counted before the null-bitmap check, so a frame whose mosaic could not be built still
        // advances progress.
        onFrameProcessed();

        if (!animated)
            addGroundOverlay(bitmap, index, bounds);
        else {
            if (bitmap == null) return;

            BitmapDescriptor d = BitmapDescriptorFactory.fromBitmap(bitmap);

            // Only the first frame creates the shared ground overlay; later frames only add
            // descriptors.
            if (groundOverlay == null) {
                try {
                    GroundOverlayOptions options = new GroundOverlayOptions().zIndex(100f);
                    options.image(d)
                            .anchor(0, 0)
                            .positionFromBounds(bounds);
                    groundOverlay = map.addGroundOverlay(options);
                    groundOverlay.setTransparency(transparency);
                } catch (OutOfMemoryError e) {
                    groundOverlay = null;
                }
            }
            if (descriptors == null) {
                descriptors = new LruCache<>(frameTotal);
                handler.postDelayed(animator, 500);
            }
            if (d != null)
                descriptors.put("frame" + index, d);
        }
    }

    //
    // ValidFramesCallback overrides
    //

    @Override
    public void onFailure(String error) {
        if (listener != null)
            listener.onOverlayCreationFailed(error);
    }

    @Override
    public void onSuccess(ValidFrames frames) {
        // A null frameRequest means reset ran or this result was already handled, so a stale
        // response is skipped.
        if (frameRequest == null)
            return;

        frameRequest = null;

        // On the first load validFrames is null, equals returns false, and the layer starts.
        boolean doRestart = !frames.equals(validFrames);

        validFrames = frames;
        if (doRestart)
            restart();
    }

    @Override
    public void onDatesLoaded(List<Calendar> dates) {
        this.dates = new ArrayList<>(dates);
    }

    public void setMosaicMode(boolean mosaicMode) {
        this.mosaicMode = mosaicMode;
        // Before frames are known there is nothing to rebuild; the first onSuccess applies the new
        // mode.
        if (validFrames != null)
            restart();
    }

    public void setFrameTotal(int total) {
        // Accepts 2 to 8 and ignores any other value. The new count is used only at the next
        // restart, for example setFrameTotal(8) followed by setMosaicMode(true).
        if (total > 1 && total <= 8) {
            frameTotal = total;
        }
    }
}
