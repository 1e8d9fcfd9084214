/*
 * Factory for the four overlay kinds: each constant builds its overlay from the shared arguments
 * and supplies a fixed z-index, which create applies before returning. Constants ignore the
 * arguments they do not need.
 */
package app.map.overlay;

import android.content.Context;

import app.location.GeoOverlay;
import app.map.overlay.listener.ListenerRegistry;
import app.map.tiles.EventSource;
import app.map.core.ServiceLocator;

/**
 * Z-indexes stack raster 1, geo data 2, location 3 and radar 4; on a GoogleMap a higher z-index
 * draws on top, so the radar sweep is uppermost and raster tiles lowest.
 */
public enum OverlayType {

    LOCATION_BASED_OVERLAY {

        @Override
        protected float getZIndex() {
            return 3.0f;
        }

        @Override
        protected MapOverlay createOverlay(final Context context,
                                           final EventSource event, final ListenerRegistry rasterMapLayerManager,
                                           final GeoOverlay geoDataOverlayOptions, final ServiceLocator locator) {
            return new LocationOverlay(context, geoDataOverlayOptions, locator);
        }
    },
    GEO_DATA_OVERLAY {

        @Override
        protected float getZIndex() {
            return 2.0f;
        }

        @Override
        protected MapOverlay createOverlay(final Context context,
                                           final EventSource event, final ListenerRegistry rasterMapLayerManager,
                                           final GeoOverlay geoDataOverlayOptions, final ServiceLocator locator) {
            return new GeoDataOverlay(context, locator, rasterMapLayerManager);
        }
    },
    SWEEPING_RADAR_OVERLAY {

        @Override
        protected float getZIndex() {
            return 4.0f;
        }

        @Override
        protected MapOverlay createOverlay(final Context context,
                                           final EventSource event, final ListenerRegistry rasterMapLayerManager,
                                           final GeoOverlay geoDataOverlayOptions, final ServiceLocator locator) {
            return new SweepingRadarOverlay(context, locator);
        }
    },
    RASTER_LAYER_OVERLAY {

        @Override
        protected float getZIndex() {
            return 1.0f;
        }

        @Override
        protected MapOverlay createOverlay(final Context context,
                                           final EventSource event, final ListenerRegistry rasterMapLayerManager,
                                           final GeoOverlay geoDataOverlayOptions, final ServiceLocator locator) {
            return new TiledRasterOverlay(context, event, locator);
        }
    };

    protected abstract float getZIndex();

    protected abstract MapOverlay createOverlay(Context context,
                                                EventSource event, ListenerRegistry rasterMapLayerManager,
                                                GeoOverlay geoDataOverlayOptions, ServiceLocator locator);

    /**
     * Applies the constant's z-index right after construction; the overlay must keep that value
     * until it creates its map objects, as TileMapOverlay does by reading getZIndex in attach.
     */
    public MapOverlay create(Context context, EventSource event,
                             ListenerRegistry rasterMapLayerManager, GeoOverlay geoDataOverlayOptions,
                             ServiceLocator locator) {
        final MapOverlay mapOverlay = createOverlay(context, event, rasterMapLayerManager, geoDataOverlayOptions,
                locator);
        mapOverlay.setZIndex(getZIndex());
        return mapOverlay;
    }
}
