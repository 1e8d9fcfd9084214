/*
 * Read-only map item contract giving its Layer, string attributes, name, snippet, subtitle,
 * z-index, and visibility for a given LayerAnimation.
 */
package app.mapapi;

import app.weather.overlay.Layer;
import com.belronor.android.framework.map.LayerAnimation;

import java.util.Map;

public interface GeoItem {
    Layer getLocation();

    Map<String, String> getAttributes();


    String getName();

    String getSnippet();

    String getSubtitle();

    int getZIndex();

    boolean isVisibleIn(LayerAnimation layerAnimation);
}
