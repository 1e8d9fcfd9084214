/*
 * Implements MapController on top of a WSIMapView: it builds the view lazily from the "wsi"
 * conditions provider in the app config, forwards lifecycle calls to it, and translates layer and
 * overlay names to and from strings held in string-array resources. getMapView must run first,
 * since it stores the Context and creates the view that most other methods use without a null
 * check; onCreate then hands the provider key and license to the view. Raster layer names come
 * from the map's geo items, and layerValues is filled from them once, after setActiveLayer. Frame
 * timestamps reach the TimestampUpdateListener through an inner delegate that playLayerData
 * installs and stopLayerData or onDestroyView clears.
 */
package app.map;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.sydania.news.core.model.weather.LatLng;
import com.sydania.news.model.config.conditions.MapConfig;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.map.LayerAnimation;
import com.belronor.android.framework.map.MapType;
import com.belronor.android.framework.map.TimeDisplayMode;
import com.belronor.android.framework.map.overlay.geodata.StormCellType;

import app.weather.ConditionsProvider;

import app.config.AppConfigManager;

import app.mapapi.GeoItem;
import app.mapapi.GeoOverlayListener;
import app.mapapi.GoogleMapWrapper;
import app.mapapi.MapMarker;
import app.mapapi.MapUiSettings;

import app.res.MapArrays;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class WsiMapController implements MapController {
    private WSIMapView mapView;
    /**
     * Maps each geo item name to its value string and is filled only once, by buildLayerValues.
     * getLayerValueOf pairs keySet and values by index, which works because both views of an
     * unchanged HashMap iterate in the same order.
     */
    private HashMap<String, String> layerValues = new HashMap<>();
    /**
     * Set by getMapView and used for every resource lookup, so methods that read resources throw
     * if called before it.
     */
    private Context context;
    /**
     * Read by the delegate on each frame change; while null, frame timestamps are dropped.
     */
    private TimestampUpdateListener timestampListener;

    /**
     * Returns early once values exist or while the map wrapper is null, so geo items added later
     * are never picked up. Three configured layer names get fixed values; any other name is
     * lowercased with spaces turned into underscores, so "Wind Speed" becomes "wind_speed".
     */
    private void buildLayerValues() {
        GoogleMapWrapper map = mapView.getWSIMap();
        if (!layerValues.isEmpty() || map == null) {
            return;
        }

        List<GeoItem> geoItems = map.getGeoItems();
        for (GeoItem item: geoItems) {
            String layerName = item.getName();
            if (layerName.equals(MapConfig.getMapLayerSatelliteClouds())) {
                layerValues.put(layerName, "satellite");
            } else if (layerName.equals(MapConfig.getMapLayerRadarAndSatellite())) {
                layerValues.put(layerName, "radar_over_satellite");
            } else if (layerName.equals(MapConfig.getMapLayerRadarPrecipitation())) {
                layerValues.put(layerName, "radar");
            } else {
                String layerValue = layerName.toLowerCase().replace(" ", "_");
                layerValues.put(layerName, layerValue);
            }
        }
    }

    /**
     * Reads the field into a local and dereferences it, so this throws a NullPointerException
     * before getMapView has created the view or after onDestroyView has cleared it.
     */
    @Override
    public void animateCamera(CameraUpdate cameraUpdate, GoogleMap.CancelableCallback callback) {
        WSIMapView mapView = this.mapView;
        mapView.getWSIMap().animateCamera(cameraUpdate, callback);
    }

    @Override
    public CameraPosition getCameraPosition() {
        WSIMapView mapView = this.mapView;
        return mapView.getWSIMap().getCameraPosition();
    }

    /**
     * The generic radar name, compared ignoring case, is first swapped for the radar-precipitation
     * name so both give one value. An empty name gives "none". For type 1 the name is matched
     * against trafficLayerValues and the entry at the same index of trafficTrackingValues is
     * returned. Other types use layerValues, which stays empty until setActiveLayer has run, so
     * they give "unknown" before then.
     */
    @Override
    public String getLayerValueOf(String layerName, int layerType) {
        if (layerName.equalsIgnoreCase(MapConfig.getMapLayerRadar())) {
            layerName = MapConfig.getMapLayerRadarPrecipitation();


        }
        if (TextUtils.isEmpty(layerName))
            return "none";

        Resources res = context.getResources();

        List<String> mapLabels;
        if (layerType == 1) {
            String labels[] = res.getStringArray(MapArrays.trafficLayerValues);
            mapLabels = Arrays.asList(labels);
        } else {
            mapLabels = new ArrayList<>(layerValues.keySet());
        }

        List<String> mapValues;
        if (layerType == 1) {
            String values[] = res.getStringArray(MapArrays.trafficTrackingValues);
            mapValues = Arrays.asList(values);
        } else {
            mapValues = new ArrayList<>(layerValues.values());
        }

        // indexOf takes the first exact, case-sensitive match, and the label and value lists must
        // line up index for index.
        int pos = mapLabels.indexOf(layerName);
        if (pos != -1) {
            return mapValues.get(pos);
        }
        return "unknown";
    }

    /**
     * Builds one option per label and pairs it by index with mapTypeValues, so the values array
     * must be at least as long as the labels array. An option is selected only when its value
     * equals selectedValue exactly. The kind argument 3 sets these apart from the overlay (2) and
     * layer (1) options built elsewhere in this class.
     */
    @Override
    public List<MapOption> getMapTypeOptions(String selectedValue) {
        Resources res = context.getResources();

        String labels[] = res.getStringArray(MapArrays.mapTypeLabels);
        String values[] = res.getStringArray(MapArrays.mapTypeValues);

        int numItems = labels.length;
        List<MapOption> mapOptions = new ArrayList<>(numItems);
        for (int i = 0; i < numItems; i++) {
            String option = labels[i];
            String value = values[i];
            boolean isSelected = value.equals(selectedValue);
            mapOptions.add(new MapOption(option, value, 3, isSelected));
        }
        return mapOptions;
    }

    /**
     * Stores the given Context every time, even when the existing view is reused. The view is
     * created only once; if no "wsi" provider is configured it stays null, null is returned, and
     * the next call tries again.
     */
    @Override
    public ViewGroup getMapView(Context context) {
        this.context = context;
        if (mapView == null) {
            ConditionsProvider provider = AppConfigManager.getInstance().getAppConfig().getConditionsProvider("wsi");
            if (provider != null) {
                mapView = new WSIMapView(context, provider.mapViewSettings);
            } else {
                mapView = null;
            }
        }

        return mapView;
    }

    /**
     * Returns the laid-out width of the view, which is 0 before the first layout pass.
     */
    @Override
    public int getMapViewWidth() {
        return mapView.getWidth();
    }

    /**
     * Type 1 reads the spinner label and value arrays, any other type the general overlay arrays.
     * An option is selected when its value is contained in values, so several can be selected at
     * once, in line with supportMultiOverlays.
     */
    @Override
    public List<MapOption> getOverlayOptions(List<String> values, int layerType) {
        Resources res = context.getResources();

        String labels[];
        if (layerType == 1) {
            labels = res.getStringArray(MapArrays.spinnerOverlayLabels);
        } else {
            labels = res.getStringArray(MapArrays.overlayLabels);
        }

        String allValues[];
        if (layerType == 1) {
            allValues = res.getStringArray(MapArrays.spinnerOverlayValues);
        } else {
            allValues = res.getStringArray(MapArrays.overlayValues);
        }

        int numItems = labels.length;
        List<MapOption> mapOptions = new ArrayList<>(numItems);
        for (int i = 0; i < numItems; i++) {
            String option = labels[i];
            String value = allValues[i];
            boolean isSelected = values.contains(value);
            mapOptions.add(new MapOption(option, value, 2, isSelected));
        }
        return mapOptions;
    }

    /**
     * Maps overlay values back to their labels. Each name is looked up in the value array, and the
     * label at the same index is added, so the result keeps the input order. An empty input gives
     * the single entry "none". Names that are not found are dropped, so the result can be shorter
     * than the input or even empty.
     */
    @Override
    public List<String> getOverlayValuesOf(List<String> layerNames, int layerType) {
        int numItems = layerNames.size();
        List<String> values = new ArrayList<>(numItems);
        if (numItems == 0) {
            values.add("none");
        } else {
            Resources res = context.getResources();

            List<String> allValues;
            if (layerType == 1) {
                String array[] = res.getStringArray(MapArrays.spinnerOverlayValues);
                allValues = Arrays.asList(array);
            } else {
                String array[] = res.getStringArray(MapArrays.overlayValues);
                allValues = Arrays.asList(array);
            }

            String values_[];
            if (layerType == 1) {
                values_ = res.getStringArray(MapArrays.spinnerOverlayLabels);
            } else {
                values_ = res.getStringArray(MapArrays.overlayLabels);
            }

            for (int i = 0; i < numItems; i++) {
                String layerName = layerNames.get(i);
                int pos = allValues.indexOf(layerName);
                if (pos != -1) {
                    String value = values_[pos];
                    values.add(value);
                }
            }
        }
        return values;
    }

    /**
     * Lists each geo item whose lowercased name does not contain the traffic layer name, using the
     * layer name as both label and value. A generic radar selection is rewritten to the
     * radar-precipitation name before the comparison, so that layer still shows as selected.
     */
    @Override
    public List<MapOption> getRadarLayerOptions(String selectedValue) {
        WSIMapView mapView = this.mapView;
        GoogleMapWrapper gmap = mapView.getWSIMap();
        List<GeoItem> geoItems = gmap.getGeoItems();
        List<MapOption> options = new ArrayList<>(geoItems.size());
        for (GeoItem item: geoItems) {
            String layerName = item.getName();
            if (!layerName.toLowerCase().contains(MapConfig.getMapLayerTraffic())) {
                if (selectedValue.equalsIgnoreCase(MapConfig.getMapLayerRadar())) {
                    selectedValue = MapConfig.getMapLayerRadarPrecipitation();

                }
                boolean isSelected = layerName.equals(selectedValue);
                options.add(new MapOption(layerName, layerName, 1, isSelected));
            }
        }
        return options;
    }

    /**
     * Pairs labels and values by index the same way getMapTypeOptions does, but over the traffic
     * arrays and with 1 as the option kind.
     */
    @Override
    public List<MapOption> getTrafficLayerOptions(String selectedValue) {
        Resources res = context.getResources();

        String labels[] = res.getStringArray(MapArrays.trafficLayerLabels);
        String values[] = res.getStringArray(MapArrays.trafficLayerValues);

        int numItems = labels.length;
        List<MapOption> mapOptions = new ArrayList<>(numItems);
        for (int i = 0; i < numItems; i++) {
            String option = labels[i];
            String value = values[i];
            boolean isSelected = value.equals(selectedValue);
            mapOptions.add(new MapOption(option, value, 1, isSelected));
        }
        return mapOptions;
    }

    /**
     * True only while the map's layer animation state is LOOPING.
     */
    @Override
    public boolean isPlayingLayerData() {
        WSIMapView mapView = this.mapView;
        LayerAnimation animation = mapView.getWSIMap().getMapState();
        return animation == LayerAnimation.LOOPING;
    }

    /**
     * Valid only when the "wsi" provider exists and both its key and license are non-null and
     * non-empty.
     */
    @Override
    public boolean isProviderInfoValid() {
        ConditionsProvider provider = AppConfigManager.getInstance().getAppConfig().getConditionsProvider("wsi");
        if (provider != null) {
            String key = provider.key;
            String license = provider.license;
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(license)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks for a null view first, so it can be called before getMapView or after onDestroyView.
     */
    @Override
    public boolean isReady() {
        return mapView != null && mapView.isMapReady();
    }

    /**
     * Converts the app's LatLng to the Maps SDK type and moves the camera at once, without
     * animation, to that point at the given zoom.
     */
    @Override
    public void moveToLocation(LatLng latLng, int mapZoom) {
        com.google.android.gms.maps.model.LatLng latLng_ = new com.google.android.gms.maps.model.LatLng(latLng.latitude, latLng.longitude);
        mapView.getWSIMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng_, mapZoom));
    }

    /**
     * Must follow getMapView, because it dereferences the view. The key and license are set on the
     * view before the view's own onCreate runs. With no provider nothing happens, and the view's
     * onCreate is skipped too.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) throws GooglePlayServicesNotAvailableException {
        ConditionsProvider provider = AppConfigManager.getInstance().getAppConfig().getConditionsProvider("wsi");
        if (provider != null) {
            String key = provider.key;
            String license = provider.license;
            mapView.setKeyAndLicense(key, license);
            mapView.onCreate(savedInstanceState);
        }
    }

    /**
     * Shares teardown with onDestroyView; a second call does nothing, because the view is already
     * null.
     */
    @Override
    public void onDestroy() {
        onDestroyView();
    }

    /**
     * Clears the delegate before destroying the view so no more frame callbacks reach the
     * listener. It then drops the reference so the next getMapView builds a new view.
     */
    @Override
    public void onDestroyView() {
        if (mapView != null) {
            mapView.setDelegate(null);
            mapView.onDestroy();
            mapView = null;
        }
    }

    /**
     * This and the lifecycle methods below forward to the view only while it exists, so they do
     * nothing before creation or after destroy.
     */
    @Override
    public void onLowMemory() {
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        if (mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onStop() {
        if (mapView != null) {
            mapView.onStop();
        }
    }

    /**
     * Starts the looping animation and installs a new delegate, which forwards each frame
     * timestamp to timestampListener.
     */
    @Override
    public void playLayerData() {
        WSIMapView mapView = this.mapView;
        mapView.getWSIMap().setMapState(LayerAnimation.LOOPING);
        mapView.setDelegate(new MapEventDelegate());
    }

    /**
     * Finds the first geo item with exactly this name, adds it to the map, and reports its name,
     * icon and whether it is visible in LOOPING state to the listener. If no item matches, nothing
     * is reported. The item's z-index is used as a drawable resource id, and -1 means no icon.
     * buildLayerValues runs afterward whether or not an item matched.
     */
    @Override
    public void setActiveLayer(String layerName, LayerChangeListener layerChangeListener) {
        WSIMapView mapView = this.mapView;
        GoogleMapWrapper gmap = mapView.getWSIMap();
        List<GeoItem> geoItems = gmap.getGeoItems();
        Drawable icon;
        for (GeoItem item: geoItems) {
            if (item.getName().equals(layerName)) {
                mapView.getWSIMap().addGeoItem(item);
                int icon_id = item.getZIndex();
                if (icon_id != -1) {
                    icon = context.getResources().getDrawable(icon_id);
                } else {
                    icon = null;
                }
                boolean isAnimatable = item.isVisibleIn(LayerAnimation.LOOPING);
                if (layerChangeListener != null) {
                    layerChangeListener.onLayerChanged(item.getName(), icon, isAnimatable);
                }
                break;
            }
        }
        buildLayerValues();
    }

    @Override
    public void setAllGesturesEnabled(boolean enabled) {
        WSIMapView mapView = this.mapView;
        GoogleMapWrapper gmap = mapView.getWSIMap();
        MapUiSettings uiSettings = gmap.getUiSettings();
        uiSettings.setAllGesturesEnabled(enabled);
    }

    /**
     * Parses the string into a MapType and passes it to the map wrapper's setCallback.
     */
    @Override
    public void setMapType(String mapType) {
        MapType mapType_ = MapType.parse(mapType);
        mapView.getWSIMap().setCallback(mapType_);
    }

    /**
     * The wrapper checks for null on each move, so a null listener may be passed; the wrapper is
     * installed in that case as well.
     */
    @Override
    public void setOnCameraMoveListener(final GoogleMap.OnCameraMoveListener cameraMoveListener) {
        WSIMapView mapView = this.mapView;
        GoogleMapWrapper gmap = mapView.getWSIMap();
        gmap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                if (cameraMoveListener != null) {
                    cameraMoveListener.onCameraMove();
                }
            }
        });
    }

    @Override
    public void setOnMapReadyCallback(OnMapReadyCallback callback) {
        mapView.setOnMapReadyCallback(callback);
    }

    /**
     * Moves each marker that is currently shown to the given point with animateTo, passing 50.0;
     * hidden markers stay where they are.
     */
    @Override
    public void setOverlayLocations(LatLng latLng) {
        WSIMapView mapView = this.mapView;
        GoogleMapWrapper gmap = mapView.getWSIMap();
        List<MapMarker> markers = gmap.getMarkers();
        for (MapMarker marker: markers) {
            if (marker.isShown()) {
                marker.animateTo(new com.google.android.gms.maps.model.LatLng(latLng.latitude, latLng.longitude), 50.0);
            }
        }
    }

    /**
     * Markers whose name is in overlays are selected and all others are removed. Names in overlays
     * that match no marker are ignored.
     */
    @Override
    public void setOverlays(List<String> overlays) {
        List<MapMarker> mapMarkers = mapView.getWSIMap().getMarkers();
        int numMarkers = mapMarkers.size();
        for (int i = 0; i < numMarkers; ++i) {
            MapMarker marker = mapMarkers.get(i);
            String overlay = marker.getName();
            if (overlays.contains(overlay)) {
                marker.select();
            } else {
                marker.remove();
            }
        }
    }

    @Override
    public void setScrollGesturesEnabled(boolean enabled) {
        WSIMapView mapView = this.mapView;
        GoogleMapWrapper gmap = mapView.getWSIMap();
        MapUiSettings uiSettings = gmap.getUiSettings();
        uiSettings.setScrollGesturesEnabled(enabled);
    }

    /**
     * Only stored here; the delegate installed by playLayerData reads it on each frame change.
     */
    @Override
    public void setTimestampUpdateListener(TimestampUpdateListener timestampUpdateListener) {
        timestampListener = timestampUpdateListener;
    }

    @Override
    public void setZoomGesturesEnabled(boolean enabled) {
        WSIMapView mapView = this.mapView;
        GoogleMapWrapper gmap = mapView.getWSIMap();
        MapUiSettings uiSettings = gmap.getUiSettings();
        uiSettings.setZoomGesturesEnabled(enabled);
    }

    /**
     * Turns on the my-location layer but disables the built-in my-location button.
     */
    @Override
    public void showLocationIndicator() {
        WSIMapView mapView = this.mapView;
        mapView.getWSIMap().setMyLocationEnabled(true);
        MapUiSettings uiSettings = mapView.getWSIMap().getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
    }

    /**
     * Skips the state change while the map is not ready, but clears the delegate either way so
     * frame updates stop reaching the listener. Throws if the view is null.
     */
    @Override
    public void stopLayerData() {
        WSIMapView mapView = this.mapView;
        if (mapView.isMapReady()) {
            mapView.getWSIMap().setMapState(LayerAnimation.STATIC);
        }

        mapView.setDelegate(null);
    }

    @Override
    public boolean supportMultiOverlays() {
        return true;
    }

    /**
     * Receives overlay and raster layer events from the view. Only frame changes are acted on, by
     * passing the frame timestamp to timestampListener. Every other callback does nothing, and
     * onShowGeoCalloutView returns false.
     */
    private class MapEventDelegate implements GeoOverlayListener {

        @Override
        public void onActiveRasterLayerDataDisplayModeChanged(LayerAnimation dataDisplayMode) {
        }

        @Override
        public void onActiveRasterLayerTilesFrameChanged(int tileOffset, int tileFrameOffset, long timestamp) {
            if (timestampListener != null) {
                timestampListener.onTimestampUpdate(timestamp);
            }
        }

        @Override
        public void onActiveRasterLayerTilesUpdateFailed() {
        }

        @Override
        public void onActiveRasterLayerTimeDisplayModeChanged(TimeDisplayMode timeDisplayMode) {

        }

        @Override
        public void onDismissGeoCalloutView() {

        }

        @Override
        public void onGeoOverlayUpdateFailed(MapMarker overlay) {
        }

        @Override
        public void onGeoOverlayUpdated(MapMarker overlay) {
        }

        @Override
        public boolean onShowGeoCalloutView(View view, StormCellType calloutItem) {
            return false;
        }

    }
}
