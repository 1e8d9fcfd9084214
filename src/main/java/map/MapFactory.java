package map;

import app.config.AppConfigManager;
import app.map.MapController;
import app.map.WsiMapController;

/** Picks the map behind MapFragment: the WSI map when the app config has a "wsi" conditions provider. */
public final class MapFactory {

    private MapFactory() {
    }

    /** @param mapType 1 = traffic, 2 = radar, 0 = embedded radar block; null when no map is available */
    public static MapController createMapProvider(int mapType) {
        // The choice rests only on the app config; callers must handle null when there is no wsi
        // provider.
        if (AppConfigManager.getInstance().getAppConfig().getConditionsProvider("wsi") != null) {
            return new WsiMapController();
        }
        return null;
    }
}
