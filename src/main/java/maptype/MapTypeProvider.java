/*
 * Map setting whose map type can be set, with registration and removal of MapTypeListener
 * instances.
 */
package maptype;

import com.belronor.android.framework.map.MapType;

import core.MapSetting;

public interface MapTypeProvider extends MapSetting {

    void addListener(MapTypeListener listener);

    void removeListener(MapTypeListener listener);

    void setMapType(MapType mapType);
}
