package com.belronor.android.framework.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.map.core.ServiceLocator;
import app.map.overlay.MapOverlay;
import app.map.overlay.OverlayType;
import app.map.tiles.LayerFrameSource;
import app.map.tiles.RasterLayerFrame;
import app.map.style.OverlayManager;
import app.mapapi.GeoItem;
import app.mapapi.GeoOverlayListener;
import app.mapapi.GoogleMapWrapper;
import app.mapapi.MapMarker;
import app.radar.RadarStatusManager;
import app.util.Logger;
import app.weather.overlay.Layer;
import app.weather.overlay.LayerManager;
import app.weather.overlay.SweepArmLength;
import app.weather.overlay.SweepArmSpeed;
import maptype.MapTypeProvider;
import raster.RasterLayerListener;

import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;

/**
 * The WSI weather map view: a Google map with the raster layers and geo overlays of the map settings (drawn by
 * the map overlays: raster layer, sweeping radar, geo data, location), zoom buttons and the callout of tapped geo
 * items. The API key picks the settings it may use (SdkMapConfig.fromKey); with a key
 * that enables no map the view stays empty.
 */
public class WSIMapView extends FrameLayout implements OnMapReadyCallback, ZoomControls.ZoomListener {

    private static final String TAG = WSIMapView.class.getSimpleName();

    /** Id of the settings group of this map (the default group). */
    private static final int MAP_ID = 1;

    private final MapView googleMapView;
    private final ZoomControls zoomControls;

    private SdkMapConfig sdkMapConfig;
    private MapManager mapManager;
    private ServiceLocator services;
    private WSIMap wsiMap;
    private GeoOverlayListener delegate;
    private OnMapReadyCallback onMapReadyCallback;
    private GeoCalloutView calloutView;

    private final List<MapOverlay> overlays = new ArrayList<>();
    /**
     * Made with the view, so it exists before start hands it to the overlays.
     */
    private final WSILocationSource locationSource = new WSILocationSource();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LayerFrameSource frames;
    private WSIGeoDataFeed geoData;
    private RadarStatusManager radarStatusManager;
    /**
     * Kept so the overlays created in start can restore from it.
     */
    private Bundle savedState;
    /**
     * Lifecycle flags are kept because the Google map may arrive after onStart or onResume.
     * onMapReady replays them to the overlays.
     */
    private boolean started;
    private boolean resumed;

    /** @param mapViewSettings the provider's "mapViewSettings" of the app config; none of them is read here */
    public WSIMapView(final Context context, final JsonObject mapViewSettings) {
        super(context);

        googleMapView = new MapView(context);
        addView(googleMapView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        zoomControls = new ZoomControls(context);
        zoomControls.setOrientation(android.widget.LinearLayout.VERTICAL);
        zoomControls.setListener(this);
        addView(zoomControls, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));
    }

    /** Whether the settings are loaded and the Google map is there. */
    public boolean isMapReady() {
        return wsiMap != null && wsiMap.isMapLoaded();
    }

    /** The key picks the SDK configuration (and whether maps are enabled at all). */
    public void setKeyAndLicense(final String key, final String license) {
        // Must be called before onCreate, which reads the configuration.
        this.sdkMapConfig = SdkMapConfig.fromKey(key);
    }

    public void onCreate(final Bundle savedInstanceState) {
        // The MapView always gets its lifecycle calls, even when the map stays off.
        googleMapView.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        // When the map stays off, wsiMap stays null, so later lifecycle calls skip the overlays
        // and the zoom buttons do nothing.
        if (sdkMapConfig == null || !sdkMapConfig.isMapsEnabled()) {
            Logger.warn(TAG, "onCreate :: the API key enables no map; the map stays off");
            return;
        }
        start(sdkMapConfig);
    }

    /** Loads the map settings the configuration names and asks for the Google map. */
    void start(final SdkMapConfig config) {
        mapManager = new MapManager(getContext());
        mapManager.initialize(config);
        services = mapManager.getProvider(MAP_ID);

        ((MapOverlaySettings) services.get(OverlayManager.class)).selectGroup(MAP_ID);
        ((MapTypeSettings) services.get(MapTypeProvider.class)).selectDefaultMapType(MAP_ID, MAP_ID);
        // The casts require the service locator to return these settings types.
        final WeatherLayerManager layers = (WeatherLayerManager) services.get(LayerManager.class);
        layers.initLayers(MAP_ID);
        layers.initialize();

        // WSIMap reads the layers and overlays in its constructor, so the group and layers must be
        // set up first.
        wsiMap = new WSIMap(getContext(), this, services);
        frames = new LayerFrameSource();
        frames.addRasterLayerListener(new RasterLayerListener() {
            @Override
            public void onRasterLayerTilesFrameChanged(final RasterLayerFrame frame) {
                final List<Long> times = frames.getFrameTimes();
                final int index = frame.getCurrentIndex();
                final int tileCount = frame.getTileCount();
                // Frames whose index has no recorded time are not reported.
                if (index >= 0 && index < times.size()) {
                    // Index, tile count and time are read now on the calling thread, not when the
                    // post runs.
                    final long time = times.get(index);
                    // frames change on the loading and looping threads; the delegate is told on the main thread,
                    // with the frame as it was then
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (delegate != null) {
                                delegate.onActiveRasterLayerTilesFrameChanged(index, tileCount, time);
                            }
                        }
                    });
                }
            }
        });
        // Removed again in onDestroy.
        layers.addListener(frames);
        geoData = new WSIGeoDataFeed(this, services.get(OverlayManager.class));
        for (final OverlayType type : OverlayType.values()) {
            final MapOverlay overlay = type.create(getContext(), frames, geoData, locationSource, services);
            // Overlays restore saved state before they are attached.
            if (savedState != null) {
                overlay.restoreState(savedState);
            }
            overlays.add(overlay);
        }
        // Asked last, so onMapReady finds wsiMap and every overlay already made.
        googleMapView.getMapAsync(this);
    }

    public void onDestroy() {
        // The callout goes first, while the delegate and services are still set.
        dismissCallout();
        googleMapView.onDestroy();
        for (final MapOverlay overlay : overlays) {
            overlay.onDestroy();
        }
        overlays.clear();
        // geoData is only set by start, so here services and frames exist too.
        if (geoData != null) {
            services.get(LayerManager.class).removeListener(frames);
            geoData.release();
        }
        if (wsiMap != null) {
            wsiMap.release();
            // Cleared so a late onMapReady and later calls find no map.
            wsiMap = null;
        }
        mapManager = null;
        services = null;
    }

    public void onLowMemory() {
        googleMapView.onLowMemory();
        for (final MapOverlay overlay : overlays) {
            // Resources are released on every overlay, even when the map is not ready.
            overlay.releaseResources();
        }
    }

    public void onPause() {
        resumed = false;
        googleMapView.onPause();
        // Before the map is ready, only the flag changes; onMapReady passes the state on later.
        if (isMapReady()) {
            for (final MapOverlay overlay : overlays) {
                overlay.onPause();
            }
        }
    }

    public void onResume() {
        resumed = true;
        googleMapView.onResume();
        if (isMapReady()) {
            for (final MapOverlay overlay : overlays) {
                overlay.onResume();
            }
        }
    }

    public void onSaveInstanceState(final Bundle outState) {
        googleMapView.onSaveInstanceState(outState);
        // Overlay state is saved even when the map never arrived.
        for (final MapOverlay overlay : overlays) {
            overlay.onSaveInstanceState(outState);
        }
    }

    public void onStart() {
        started = true;
        googleMapView.onStart();
        if (isMapReady()) {
            for (final MapOverlay overlay : overlays) {
                overlay.onStart();
            }
        }
    }

    public void onStop() {
        started = false;
        googleMapView.onStop();
        if (isMapReady()) {
            for (final MapOverlay overlay : overlays) {
                overlay.onStop();
            }
        }
    }

    public GoogleMapWrapper getWSIMap() {
        return wsiMap;
    }

    public void setDelegate(final GeoOverlayListener delegate) {
        this.delegate = delegate;
    }

    GeoOverlayListener getDelegate() {
        return delegate;
    }

    public void setOnMapReadyCallback(final OnMapReadyCallback callback) {
        this.onMapReadyCallback = callback;
    }

    /** The radars this map follows: their stations and status are kept by the radar status manager made here. */
    public void setRadarIds(final Set<String> radarIds) {
        // Each call makes a new manager that replaces the previous one.
        radarStatusManager = new RadarStatusManager(getContext(), radarIds);
    }

    /** @return the status of the radars of {@link #setRadarIds(Set)}, null before it */
    public RadarStatusManager getRadarStatusManager() {
        return radarStatusManager;
    }

    public boolean hasGoogleMap() {
        return isMapReady();
    }

    public GoogleMap getGoogleMap() {
        return wsiMap == null ? null : wsiMap.getMap();
    }

    /** The map's raster layers; their refresh() shows changes of the current layer (e.g. its opacity). */
    public LayerManager getWSIMapController() {
        // Null before start and after onDestroy.
        return services == null ? null : services.get(LayerManager.class);
    }

    /**
     * Shows a radar on the local radar layer (the layer with a sweep arm range) and makes that layer the active one:
     * the layer takes the radar's id (attribute "radarId"), name, place, range, sweep speed, opacity and arm colour.
     *
     * @return the local radar layer's item, null if the map has no such layer
     */
    public GeoItem setActiveRadarLayer(final String id, final String name, final com.google.android.gms.maps.model.LatLng position,
                                       final SweepArmLength range, final SweepArmSpeed speed, final float alpha,
                                       final int sweepArmColor) {
        if (wsiMap != null) {
            for (final GeoItem item : wsiMap.getGeoItems()) {
                final Layer layer = item.getLocation();
                // Only the first layer with a radar range is changed. The settings are written
                // into that Layer object itself.
                if (layer.getRadarRange() != null) {
                    layer.setAttribute("radarId", id);
                    // The name is set for the device's current language only.
                    layer.setName(Locale.getDefault().getLanguage(), name);
                    layer.setLocation(position);
                    layer.setSweepArmLength(range);
                    layer.setSweepArmSpeed(speed);
                    layer.setOpaqueness(alpha);
                    layer.setSweepArmColor(sweepArmColor);
                    // Makes this layer the primary layer.
                    wsiMap.addGeoItem(item);
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // The map may arrive when start never ran or after onDestroy; it is then ignored.
        if (wsiMap == null) {
            return;
        }
        // The map is attached before the overlays, so they see a map that is already loaded.
        wsiMap.attach(googleMap);
        for (final MapOverlay overlay : overlays) {
            overlay.attach(wsiMap);
            // Replays onStart and onResume that happened while the map was loading.
            if (started) {
                overlay.onStart();
            }
            if (resumed) {
                overlay.onResume();
            }
        }
        // The caller is told only after every overlay is attached.
        if (onMapReadyCallback != null) {
            onMapReadyCallback.onMapReady(googleMap);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (wsiMap != null) {
            // Sizes are forwarded as soon as wsiMap exists, even before the Google map is
            // attached.
            wsiMap.onSizeChanged(w, h);
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (isMapReady()) {
            for (final MapOverlay overlay : overlays) {
                overlay.onWindowFocusChanged(hasWindowFocus);
            }
        }
    }

    /** The map was first put at a place: that place is marked. */
    void onMapPlaced(final com.google.android.gms.maps.model.LatLng position) {
        locationSource.setLocation(position);
    }

    void onGeoOverlayLoaded(final String overlayKey, final boolean loaded) {
        if (delegate == null || wsiMap == null) {
            return;
        }
        // Every marker matching the key is reported, not only the first.
        for (final MapMarker marker : wsiMap.getMarkers()) {
            if (((OverlayItem) marker).matchesId(overlayKey)) {
                if (loaded) {
                    delegate.onGeoOverlayUpdated(marker);
                } else {
                    delegate.onGeoOverlayUpdateFailed(marker);
                }
            }
        }
    }

    void showCallout(final List<GeoOverlayItem> items) {
        // Only one callout at a time. The delegate is told the previous one was dismissed before
        // the new one is made.
        dismissCallout();
        calloutView = new GeoCalloutView(getContext(), services, wsiMap, items, null);
        // A delegate returning true shows the callout itself. The view is still kept, so
        // dismissCallout tells the delegate later.
        if (delegate == null || !delegate.onShowGeoCalloutView(calloutView, calloutView.getDataType())) {
            addView(calloutView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM));
        }
    }

    void dismissCallout() {
        if (calloutView != null) {
            // The listener is cleared before the view is removed.
            calloutView.clearListener();
            removeView(calloutView);
            calloutView = null;
            if (delegate != null) {
                delegate.onDismissGeoCalloutView();
            }
        }
    }

    /* ZoomControls */

    @Override
    public void zoomIn() {
        if (wsiMap != null) {
            wsiMap.zoomBy(1f);
        }
    }

    @Override
    public void zoomOut() {
        if (wsiMap != null) {
            wsiMap.zoomBy(-1f);
        }
    }

    @Override
    public void onRecenter() {
        if (wsiMap != null) {
            wsiMap.recenter();
        }
    }
}
