/*
 * Declares the map operations a fragment needs: camera moves, the option lists for map types,
 * traffic and radar layers and overlays, playback of layer data, gesture switches, and the Android
 * lifecycle calls to forward. MapOption is the mutable row model of the options dialog, and two
 * callback interfaces report timestamp and layer changes back to the caller.
 */
package app.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.sydania.news.core.model.weather.LatLng;

import java.util.List;

/**
 * The map behind MapFragment (traffic and radar), so that the fragment does not depend on the map SDK.
 */
public interface MapController {

    /**
     * The callback is told when the animation finishes or is cancelled.
     */
    void animateCamera(CameraUpdate cameraUpdate, GoogleMap.CancelableCallback callback);

    CameraPosition getCameraPosition();

    String getLayerValueOf(String layerName, int layerType);

    List<MapOption> getMapTypeOptions(String selectedValue);

    ViewGroup getMapView(Context context);

    int getMapViewWidth();

    List<MapOption> getOverlayOptions(List<String> values, int layerType);

    List<String> getOverlayValuesOf(List<String> layerNames, int layerType);

    List<MapOption> getRadarLayerOptions(String selectedValue);

    List<MapOption> getTrafficLayerOptions(String selectedValue);

    boolean isPlayingLayerData();

    boolean isProviderInfoValid();

    boolean isReady();

    /**
     * Takes the news model's LatLng, not the Maps SDK type used by the camera methods.
     */
    void moveToLocation(LatLng latLng, int mapZoom);

    /**
     * Callers must handle the case where the maps service is unavailable on the device.
     */
    void onCreate(Bundle savedInstanceState) throws GooglePlayServicesNotAvailableException;

    void onDestroy();

    void onDestroyView();

    void onLowMemory();

    void onPause();

    void onResume();

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onStop();

    void playLayerData();

    void setActiveLayer(String layerName, LayerChangeListener layerChangeListener);

    void setAllGesturesEnabled(boolean enabled);

    void setMapType(String mapType);

    void setOnCameraMoveListener(GoogleMap.OnCameraMoveListener cameraMoveListener);

    void setOnMapReadyCallback(OnMapReadyCallback callback);

    /**
     * Also takes the news model's LatLng.
     */
    void setOverlayLocations(LatLng latLng);

    void setOverlays(List<String> overlays);

    void setScrollGesturesEnabled(boolean enabled);

    void setTimestampUpdateListener(TimestampUpdateListener timestampUpdateListener);

    void setZoomGesturesEnabled(boolean enabled);

    void showLocationIndicator();

    void stopLayerData();

    boolean supportMultiOverlays();

    /** One row of the map options dialog. Type: 0 = header, 1 = layer, 2 = overlay, 3 = map type. */
    class MapOption {
        /**
         * Title, value and type are fixed at construction; only the selection can change.
         */
        private final String title;
        private final String value;
        private final int type;
        private boolean selected;

        public MapOption(String title, String value, int type, boolean selected) {
            this.title = title;
            this.value = value;
            this.type = type;
            this.selected = selected;
        }

        public int getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        /**
         * Flips the current state, so calling it twice restores it.
         */
        public void toggleSelected() {
            selected = !selected;
        }
    }

    interface TimestampUpdateListener {
        void onTimestampUpdate(long timestamp);
    }

    interface LayerChangeListener {
        /**
         * The legend may be shown next to the layer; playable tells whether playback controls
         * apply.
         */
        void onLayerChanged(String layer, Drawable legend, boolean playable);
    }
}
