/*
 * Callbacks for map overlay events. They cover a callout view being shown or dismissed and a
 * marker's overlay update succeeding or failing. They also cover the active raster layer changing
 * data display mode, frame or time display mode, or failing to update its tiles.
 */
package app.mapapi;

import android.view.View;

import com.belronor.android.framework.map.LayerAnimation;
import com.belronor.android.framework.map.TimeDisplayMode;
import com.belronor.android.framework.map.overlay.geodata.StormCellType;

public interface GeoOverlayListener {
    boolean onShowGeoCalloutView(View calloutView, StormCellType stormCellType);

    void onDismissGeoCalloutView();

    void onGeoOverlayUpdated(MapMarker clickedMarker);

    void onGeoOverlayUpdateFailed(MapMarker marker);

    void onActiveRasterLayerDataDisplayModeChanged(LayerAnimation tileType);

    void onActiveRasterLayerTilesFrameChanged(int frameIndex, int frameCount, long displayTime);

    void onActiveRasterLayerTilesUpdateFailed();

    void onActiveRasterLayerTimeDisplayModeChanged(TimeDisplayMode timeDisplayMode);
}
