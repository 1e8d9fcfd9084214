/*
 * WSIMap adapts one GoogleMap both for callers and for the map overlays. The constructor builds
 * one LayerItem per configured layer and one OverlayItem per configured geo overlay, using the
 * managers from the service locator. attach wires the camera, click and map-type callbacks and
 * pushes a first viewport. After that, every camera idle refills one shared MapCameraPosition and
 * sends it to the overlay listeners before the caller's idle listener. A tap becomes a small
 * screen-space square, turned into LatLngBounds and offered to the region filters in turn. Most
 * GoogleMapWrapper methods use googleMap directly, so they need attach to have run and release not
 * yet.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.graphics.Point;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import app.map.core.ServiceLocator;
import app.map.overlay.MapCameraPosition;
import app.map.overlay.MapOverlayHost;
import app.map.overlay.OverlayListener;
import app.map.overlay.RegionFilter;
import app.map.overlay.SizeListener;
import app.map.style.GeoOverlay;
import app.map.style.OverlayManager;
import app.mapapi.GeoItem;
import app.mapapi.GoogleMapWrapper;
import app.mapapi.MapMarker;
import app.mapapi.MapUiSettings;
import app.weather.overlay.Layer;
import app.weather.overlay.LayerManager;
import maptype.MapTypeListener;
import maptype.MapTypeProvider;
import updates.OverlayUpdater;

import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;

/**
 * The map of a WSIMapView, as its callers see it (GoogleMapWrapper) and as the map overlays see it (MapOverlayHost):
 * the GoogleMap, the raster layers of the map's settings as LayerItems, its geo overlays as OverlayItems, the active
 * layer and its animation; it shows the map type of the settings.
 */
class WSIMap implements GoogleMapWrapper, MapOverlayHost, OverlayUpdater, MapTypeListener,
        GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener, GoogleMap.OnMapClickListener {

    /** Duration of a camera animation started without one. */
    private static final int CAMERA_ANIMATION_MS = 1000;

    /** Half the side of the square around a tap in which map items count as tapped. */
    private static final int TAP_RADIUS_DP = 16;

    private final WSIMapView mapView;
    private final LayerManager layerManager;
    private final OverlayManager overlayManager;
    private final MapTypeProvider mapTypeProvider;

    /**
     * Holds only LayerItems: release and getFocusedItem cast every element to LayerItem, and
     * getGeoItems hands out this same list.
     */
    private final List<GeoItem> geoItems = new ArrayList<>();
    /**
     * Holds only OverlayItems, which release casts to; WSIMapView.onGeoOverlayLoaded casts them
     * the same way.
     */
    private final List<MapMarker> markers = new ArrayList<>();

    /**
     * Copy-on-write sets let a listener or filter add or remove itself while a dispatch loop is
     * running, and they ignore duplicates.
     */
    private final Set<OverlayListener> overlayListeners = new CopyOnWriteArraySet<>();
    private final Set<SizeListener> sizeListeners = new CopyOnWriteArraySet<>();
    private final Set<RegionFilter> regionFilters = new CopyOnWriteArraySet<>();
    /**
     * One instance, refilled in place on each camera idle, so every overlay listener receives the
     * same object; addListener checks isValid before handing it out.
     */
    private final MapCameraPosition cameraPosition = new MapCameraPosition();

    private GoogleMap googleMap;
    private GoogleUiSettingsWrapper uiSettings;
    private GoogleMap.OnCameraMoveListener cameraMoveListener;
    private GoogleMap.OnCameraIdleListener cameraIdleListener;
    /**
     * Camera position after the first moveCamera; it stays null until then, and recenter does
     * nothing while it is null.
     */
    private CameraPosition home;
    /**
     * Gates updateItems: while false, no callout is shown for tapped geo items.
     */
    private boolean enabled = true;

    /**
     * Items are built once, from the managers' contents at construction time.
     */
    WSIMap(final Context context, final WSIMapView mapView, final ServiceLocator services) {
        this.mapView = mapView;
        this.layerManager = services.get(LayerManager.class);
        this.overlayManager = services.get(OverlayManager.class);
        this.mapTypeProvider = services.get(MapTypeProvider.class);

        for (final Layer layer : layerManager.getLayerMap().values()) {
            geoItems.add(new LayerItem(context, layer, services));
        }
        for (final GeoOverlay overlay : overlayManager.getOverlays().values()) {
            markers.add(new OverlayItem(overlay, this, overlayManager));
        }
    }

    /**
     * googleMap must be set before the map-type listener is added, because onMapTypeChanged
     * dereferences it. The direct onCameraIdle call gives overlays a viewport before any camera
     * move.
     */
    void attach(final GoogleMap map) {
        googleMap = map;
        uiSettings = new GoogleUiSettingsWrapper(map.getUiSettings());
        map.setOnCameraMoveListener(this);
        map.setOnCameraIdleListener(this);
        map.setOnMapClickListener(this);
        mapTypeProvider.addListener(this);
        onCameraIdle();
    }

    void onSizeChanged(final int width, final int height) {
        for (final SizeListener listener : sizeListeners) {
            listener.onSizeChanged(width, height);
        }
    }

    /** Back to where the map was first placed. */
    void recenter() {
        // Only the target and zoom of home come back; bearing and tilt stay as they are because
        // newLatLngZoom carries neither.
        if (googleMap != null && home != null) {
            animateCamera(CameraUpdateFactory.newLatLngZoom(home.target, home.zoom), null);
        }
    }

    /**
     * Relative to the current camera: at zoom 10.4 with amount 1 the map animates to 11.4 around
     * the same target.
     */
    void zoomBy(final float amount) {
        if (googleMap != null) {
            final CameraPosition camera = googleMap.getCameraPosition();
            animateCamera(CameraUpdateFactory.newLatLngZoom(camera.target, camera.zoom + amount), null);
        }
    }

    /**
     * The map-type listener is removed first, so no type change reaches a map that is about to be
     * dropped. Nulling googleMap makes isMapLoaded and isAttached return false.
     */
    void release() {
        mapTypeProvider.removeListener(this);
        for (final GeoItem item : geoItems) {
            ((LayerItem) item).release();
        }
        for (final MapMarker marker : markers) {
            ((OverlayItem) marker).release();
        }
        geoItems.clear();
        markers.clear();
        overlayListeners.clear();
        sizeListeners.clear();
        regionFilters.clear();
        googleMap = null;
    }

    /* GoogleMapWrapper */

    @Override
    public void animateCamera(final CameraUpdate cameraUpdate, final GoogleMap.CancelableCallback callback) {
        // Uses CAMERA_ANIMATION_MS, that is 1000 ms.
        animateCameraWithDuration(cameraUpdate, CAMERA_ANIMATION_MS, callback);
    }

    @Override
    public void animateCameraWithDuration(final CameraUpdate cameraUpdate, final int duration,
                                          final GoogleMap.CancelableCallback callback) {
        googleMap.animateCamera(cameraUpdate, duration, callback);
    }

    @Override
    public void addGeoItem(final GeoItem item) {
        // Adds nothing to the map: it makes the item's layer the primary layer, which
        // getFocusedItem then finds.
        layerManager.setPrimaryLayer(item.getLocation());
    }

    @Override
    public CameraPosition getCameraPosition() {
        return googleMap == null ? null : googleMap.getCameraPosition();
    }

    @Override
    public MapUiSettings getUiSettings() {
        return uiSettings;
    }

    @Override
    public void setCameraIdleListener(final GoogleMap.OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /**
     * Only the first call records home and tells the view the map was placed, which marks that
     * spot through WSILocationSource; later moves leave home unchanged.
     */
    @Override
    public void moveCamera(final CameraUpdate cameraUpdate) {
        googleMap.moveCamera(cameraUpdate);
        if (home == null) {
            home = googleMap.getCameraPosition();
            mapView.onMapPlaced(home.target);
        }
    }

    @Override
    public GeoItem getFocusedItem() {
        // A linear search by isSameLayer; null when no item holds the primary layer.
        final Layer selected = layerManager.getPrimaryLayer();
        for (final GeoItem item : geoItems) {
            if (((LayerItem) item).isSameLayer(selected)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public LayerAnimation getMapState() {
        return LayerAnimation.fromMode(layerManager.getAnimationType());
    }

    @Override
    public void setMapState(final LayerAnimation mapState) {
        // Both the previous and the current state are read back from the layer manager. The
        // delegate therefore hears the mode actually in effect, and only when it differs (by !=)
        // from before; setting the same state again is silent.
        final LayerAnimation previous = getMapState();
        layerManager.setAnimationType(mapState.getMode());
        final LayerAnimation current = getMapState();
        if (current != previous && mapView.getDelegate() != null) {
            mapView.getDelegate().onActiveRasterLayerDataDisplayModeChanged(current);
        }
    }

    @Override
    public void setMyLocationEnabled(final boolean enabled) {
        googleMap.setMyLocationEnabled(enabled);
    }

    @Override
    public boolean isMapLoaded() {
        return googleMap != null;
    }

    @Override
    public float getZoomLevel() {
        return googleMap.getCameraPosition().zoom;
    }

    @Override
    public void setCallback(final MapType mapType) {
        // The GoogleMap's type is set only in onMapTypeChanged, so this depends on the provider
        // calling its listeners.
        mapTypeProvider.setMapType(mapType);
    }

    @Override
    public void setOnCameraMoveListener(final GoogleMap.OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    @Override
    public List<GeoItem> getGeoItems() {
        // The live list, not a copy.
        return geoItems;
    }

    @Override
    public List<MapMarker> getMarkers() {
        return markers;
    }

    /* MapTypeListener */

    @Override
    public void onMapTypeChanged(final MapType mapType) {
        // getCode supplies the GoogleMap map-type constant.
        googleMap.setMapType(mapType.getCode());
    }

    /* GoogleMap camera */

    @Override
    public void onCameraMove() {
        if (cameraMoveListener != null) {
            cameraMoveListener.onCameraMove();
        }
    }

    @Override
    public void onCameraIdle() {
        // Overlays get a whole zoom level floored from the camera's, plus the raw value: 7.8 gives
        // 7, 7 and 7.8. The visible region's bounds are read at the same moment.
        final CameraPosition camera = googleMap.getCameraPosition();
        final int zoom = (int) Math.floor(camera.zoom);
        cameraPosition.set(camera.bearing, camera.target, camera.tilt, zoom, zoom, camera.zoom,
                googleMap.getProjection().getVisibleRegion().latLngBounds);
        for (final OverlayListener listener : overlayListeners) {
            listener.onViewportChanged(cameraPosition);
        }
        // The caller's idle listener runs after the overlays have seen the new viewport.
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    /** A tap on the map: the overlays' region filters (the geo data overlay) are asked, until one takes it. */
    @Override
    public void onMapClick(final LatLng point) {
        final Projection projection = googleMap.getProjection();
        final Point tap = projection.toScreenLocation(point);
        // The radius is scaled from dp to pixels: at density 2.0 the 16 dp radius becomes 32 px, a
        // 64 px square.
        final int radius = Math.round(TAP_RADIUS_DP * mapView.getResources().getDisplayMetrics().density);
        // The corners (x−r, y+r) and (x+r, y−r) are the lower-left and upper-right of the square
        // on screen; including both gives the bounds around the tap.
        final LatLngBounds region = LatLngBounds.builder()
                .include(projection.fromScreenLocation(new Point(tap.x - radius, tap.y + radius)))
                .include(projection.fromScreenLocation(new Point(tap.x + radius, tap.y - radius))).build();
        // Filters are asked in set order; the first one that returns true stops the loop. If none
        // returns true, the tap has no effect.
        for (final RegionFilter filter : regionFilters) {
            if (filter.contains(point, region)) {
                return;
            }
        }
    }

    /* MapOverlayHost */

    @Override
    public void addListener(final OverlayListener listener) {
        // A listener added after the first idle gets the current viewport at once instead of
        // waiting for the next camera move.
        overlayListeners.add(listener);
        if (cameraPosition.isValid()) {
            listener.onViewportChanged(cameraPosition);
        }
    }

    @Override
    public void removeListener(final OverlayListener listener) {
        overlayListeners.remove(listener);
    }

    /** Called with true when the geo callout is closed. */
    @Override
    public void setAnimated(final boolean animated) {
        // Only true acts; false is ignored.
        if (animated) {
            mapView.dismissCallout();
        }
    }

    @Override
    public void updateItems(final List<GeoOverlayItem> items, final LatLng position) {
        // A null or empty list shows nothing and leaves any open callout as it is.
        if (enabled && items != null && !items.isEmpty()) {
            mapView.showCallout(items);
        }
    }

    @Override
    public void setRegionFilter(final RegionFilter filter) {
        regionFilters.add(filter);
    }

    @Override
    public void removeRegionFilter(final RegionFilter filter) {
        regionFilters.remove(filter);
    }

    @Override
    public GoogleMap getMap() {
        return googleMap;
    }

    @Override
    public void enable() {
        enabled = true;
    }

    @Override
    public void disable() {
        // Disabling also closes a callout that is already open.
        enabled = false;
        mapView.dismissCallout();
    }

    @Override
    public void setInteractive(final boolean isInteractive) {
        // Before attach, uiSettings is null and the call does nothing.
        if (uiSettings != null) {
            uiSettings.setAllGesturesEnabled(isInteractive);
        }
    }

    @Override
    public void addSizeListener(final SizeListener listener) {
        sizeListeners.add(listener);
        // A listener added after layout gets the current size at once; width 0 means not laid out
        // yet, so it waits for onSizeChanged.
        if (mapView.getWidth() > 0) {
            listener.onSizeChanged(mapView.getWidth(), mapView.getHeight());
        }
    }

    @Override
    public void removeSizeListener(final SizeListener listener) {
        sizeListeners.remove(listener);
    }

    @Override
    public boolean isAttached() {
        return googleMap != null;
    }

    /* OverlayUpdater */

    @Override
    public void refreshOverlay(final GeoOverlay overlay) {
        // The overlay's own manager entry is passed back with it.
        overlayManager.updateOverlay(overlay, true, overlayManager.getEntryFor(overlay));
    }
}
