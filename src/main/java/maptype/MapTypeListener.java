/*
 * Callback that receives the map type each time it is changed.
 */
package maptype;

import com.belronor.android.framework.map.MapType;

public interface MapTypeListener {
    void onMapTypeChanged(MapType mapType);
}
