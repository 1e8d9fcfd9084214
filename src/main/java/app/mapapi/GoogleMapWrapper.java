/*
 * Abstraction over a Google map. It moves and animates the camera, optionally with an explicit
 * duration and a GoogleMap cancelable callback. It takes camera idle and move listeners and
 * exposes UI settings through MapUiSettings. It also holds geo items, markers and a focused item,
 * keeps a LayerAnimation map state, toggles my-location, and reports load state and zoom level.
 */
package app.mapapi;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.belronor.android.framework.map.LayerAnimation;
import com.belronor.android.framework.map.MapType;

import java.util.List;

public interface GoogleMapWrapper {
    void animateCamera(CameraUpdate cameraUpdate, GoogleMap.CancelableCallback callback);

    void addGeoItem(GeoItem gi);

    CameraPosition getCameraPosition();

    MapUiSettings getUiSettings();

    void setCameraIdleListener(GoogleMap.OnCameraIdleListener gcil);

    void moveCamera(CameraUpdate cu);

    GeoItem getFocusedItem();

    LayerAnimation getMapState();

    void setMapState(LayerAnimation mapState);

    void setMyLocationEnabled(boolean enabled);

    boolean isMapLoaded();

    float getZoomLevel();

    void setCallback(MapType callback);

    void animateCameraWithDuration(CameraUpdate cameraUpdate, int duration, GoogleMap.CancelableCallback callback);

    void setOnCameraMoveListener(GoogleMap.OnCameraMoveListener listener);

    List<GeoItem> getGeoItems();

    List<MapMarker> getMarkers();

}
