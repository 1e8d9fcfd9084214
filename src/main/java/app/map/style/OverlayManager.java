/*
 * Contract for a map setting that holds overlay groups and overlays. It looks overlays up by key
 * or by data provider type, records each overlay's enabled state and chosen entry, registers
 * listeners and resolves polygon styles from style keys.
 */
package app.map.style;

import com.belronor.android.framework.map.overlay.dataprovider.DataProviderType;
import com.belronor.android.framework.map.settings.geodata.PolygonOverlayStyle;

import core.MapSetting;

import java.util.Set;

public interface OverlayManager extends MapSetting {
   void addListener(OverlayListener listener);
   
   boolean hasOverlay(String key);
   
   boolean isAvailable(GeoOverlay overlay);
   
   boolean isInitialized();
   
   boolean isReady();
   
   void removeListener(OverlayListener listener);
   
   void updateOverlay(GeoOverlay overlay, boolean enabled, OverlayEntry entry);
   
   OverlayEntry getEntryFor(GeoOverlay overlay);
   
   GeoOverlay getOverlay(String key);
   
   Set<String> getOverlayKeysFor(DataProviderType dataProvider);
   
   OverlayGroupSet getOverlayGroups();
   
   OverlayMap getOverlays();
   
   PolygonOverlayStyle getStyle(OverlayStyleKey styleKey);
}
