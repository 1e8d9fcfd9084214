// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap (play-services-maps): a map without drawing. It
// keeps its camera and the overlays, markers and shapes added to it; on every camera change it tells its camera
// listeners and has its tile overlays ask their providers for the tiles of the visible region, as the renderer would.
// It keeps the map type it is given.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /**
     * Fixed at 21 for every place and map type, whereas the SDK's highest zoom level varies with
     * those; every camera move here is clamped to it.
     */
    private static final float MAX_ZOOM = 21f;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final MapView view;
    private final Collection<Object> shapes = new CopyOnWriteArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0f, 0f, 0f);
    private OnCameraMoveListener cameraMoveListener;
    private OnCameraIdleListener cameraIdleListener;
    /**
     * The marker and map click listeners are kept but never called, because this map gets no taps,
     * unlike the SDK, which calls them when the user taps a marker or the map.
     */
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private boolean myLocationEnabled;
    private int mapType = MAP_TYPE_NORMAL;

    GoogleMap(MapView view) {
        this.view = view;
    }

    static float clampZoom(float zoom) {
        return Math.max(0f, Math.min(MAX_ZOOM, zoom));
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.move.apply(camera, view.getWidth(), view.getHeight());
        camera = new CameraPosition(next.target, clampZoom(next.zoom), next.tilt, next.bearing);
        if (cameraMoveListener != null) {
            cameraMoveListener.onCameraMove();
        }
        onViewportChanged();
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /** No animation: the camera is moved at once and the callback finishes on the main thread afterwards. */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            // onCancel is never called here, since no move can be interrupted; the SDK calls it
            // when another camera move stops an animation.
            mainHandler.post(callback::onFinish);
        }
    }

    void onViewportChanged() {
        int zoom = (int) Math.floor(camera.zoom);
        int n = 1 << zoom;
        LatLngBounds visible = getProjection().getVisibleRegion().latLngBounds;
        int minX = Math.min(n - 1, (int) Math.floor(Projection.worldX(visible.southwest.longitude) * n));
        int maxX = Math.min(n - 1, (int) Math.floor(Projection.worldX(visible.northeast.longitude) * n));
        int minY = (int) Math.floor(Projection.worldY(visible.northeast.latitude) * n);
        int maxY = Math.min(n - 1, (int) Math.floor(Projection.worldY(visible.southwest.latitude) * n));
        for (Object shape : shapes) {
            if (shape instanceof TileOverlay) {
                ((TileOverlay) shape).onVisibleTiles(zoom, minX, maxX, minY, maxY);
            }
        }
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(options, shapes);
        shapes.add(overlay);
        return overlay;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options, shapes);
        shapes.add(overlay);
        onViewportChanged();
        return overlay;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, shapes);
        shapes.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, shapes);
        shapes.add(circle);
        return circle;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, shapes);
        shapes.add(polygon);
        return polygon;
    }

    /** What is on the map now, in the order it was added (of the given kind: Circle, Marker, GroundOverlay, ...). */
    public <T> List<T> getShapes(Class<T> kind) {
        List<T> result = new ArrayList<>();
        for (Object shape : shapes) {
            if (kind.isInstance(shape)) {
                result.add(kind.cast(shape));
            }
        }
        return result;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** The "my location" layer is only remembered (nothing is drawn). */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }
}
