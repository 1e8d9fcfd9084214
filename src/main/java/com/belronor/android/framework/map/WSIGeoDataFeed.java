/*
 * Connects the overlay manager to the geo data listeners. The constructor registers the feed with
 * the manager. Switching an overlay on queues a load on a single background thread, and switching
 * it off tells the listeners at once. Each load result is posted back to the main thread, handed
 * to the listeners only if the overlay is still on, and reported to the map view either way.
 * release undoes the registration and stops the loader, after which a new load would be rejected
 * by the shut-down executor.
 */
package com.belronor.android.framework.map;

import android.os.Handler;
import android.os.Looper;

import com.belronor.android.framework.map.overlay.dataprovider.IGeoDataProvider;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.map.overlay.listener.GeoDataListener;
import app.map.overlay.listener.ListenerRegistry;
import app.map.style.GeoOverlay;
import app.map.style.OverlayEntry;
import app.map.style.OverlayListener;
import app.map.style.OverlayManager;
import app.util.Logger;

/**
 * The geo data of a WSIMapView's shown geo overlays: loaded (off the main thread) from each overlay's data
 * provider when the overlay is switched on or refreshed, dropped when it is switched off; told to the geo data
 * overlays registered here, and to the map view (for its delegate).
 */
class WSIGeoDataFeed implements ListenerRegistry, OverlayListener {

    private static final String TAG = WSIGeoDataFeed.class.getSimpleName();

    private final WSIMapView mapView;
    private final OverlayManager overlayManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so loads run one at a time in the order they were requested.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    /**
     * Copy-on-write, so loops over the listeners do not fail when a listener is added or removed
     * during a callback.
     */
    private final Set<GeoDataListener> listeners = new CopyOnWriteArraySet<>();

    WSIGeoDataFeed(final WSIMapView mapView, final OverlayManager overlayManager) {
        this.mapView = mapView;
        this.overlayManager = overlayManager;
        // Because the constructor registers the feed, release must be called to unregister it.
        overlayManager.addListener(this);
    }

    void release() {
        overlayManager.removeListener(this);
        // shutdownNow interrupts a running load and drops queued ones; results already posted to
        // the main handler still run.
        loader.shutdownNow();
        listeners.clear();
    }

    @Override
    public void addListener(final GeoDataListener listener) {
        // Only a newly added listener triggers loads. Every overlay the manager currently shows is
        // reloaded, so two shown overlays mean two loads, and listeners that were already
        // registered receive that data again.
        if (listeners.add(listener)) {
            for (final GeoOverlay overlay : overlayManager.getOverlays().values()) {
                if (overlayManager.hasOverlay(overlay.getKey())) {
                    load(overlay);
                }
            }
        }
    }

    @Override
    public void removeListener(final GeoDataListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onOverlayChanged(final GeoOverlay overlay, final OverlayEntry entry, final boolean enabled) {
        if (enabled) {
            load(overlay);
        } else {
            // Removal is delivered right away on the calling thread, without going through the
            // loader.
            for (final GeoDataListener listener : listeners) {
                listener.onGeoOverlayRemoved(overlay.getSource(), overlay.getKey());
            }
        }
    }

    private void load(final GeoOverlay overlay) {
        final IGeoDataProvider provider = overlay.getDataProvider();
        // With no provider or no listener nothing loads, and the map view is not told about this
        // overlay either.
        if (provider == null || listeners.isEmpty()) {
            return;
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                GeoDataCollection data = null;
                // Any exception from the provider is logged and treated as no data, so the map
                // view still hears of a failed load.
                try {
                    data = provider.loadGeoData(overlay.getSource(), overlay.getProviderInfo().getNames());
                } catch (Exception e) {
                    Logger.error(TAG, "load :: failed to load the geo data of " + overlay.getKey(), e);
                }
                final GeoDataCollection loaded = data;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The overlay may have been switched off while its data was loading; the
                        // data is then dropped so that listeners do not get data for an overlay
                        // that is off.
                        if (loaded != null && overlayManager.hasOverlay(overlay.getKey())) {
                            for (final GeoDataListener listener : listeners) {
                                listener.onGeoOverlayUpdated(overlay.getSource(), overlay.getKey(), loaded);
                            }
                        }
                        // Runs for every load that finishes, even if the overlay was switched off
                        // meanwhile; the flag is true only when data arrived.
                        mapView.onGeoOverlayLoaded(overlay.getKey(), loaded != null);
                    }
                });
            }
        });
    }
}
