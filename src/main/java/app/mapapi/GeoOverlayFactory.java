/*
 * Contract that reports whether it is loaded and enabled, and builds a GeoCalloutContentView from
 * GeoOverlayItem values, a ServiceLocator, a controller, a Bundle and a MapOverlayHost.
 */
package app.mapapi;

import android.content.Context;
import android.os.Bundle;

import app.map.core.ServiceLocator;
import app.map.overlay.MapOverlayHost;
import com.belronor.android.framework.map.overlay.geodata.GeoCalloutContentView;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;

import java.util.List;

public interface GeoOverlayFactory {
    boolean isLoaded();

    boolean isEnabled();

    GeoCalloutContentView createOverlay(Context context, ServiceLocator serviceLocator, List<GeoOverlayItem> items, Object controller, Bundle remoteLayerBuilder, MapOverlayHost overlayHost);
}
