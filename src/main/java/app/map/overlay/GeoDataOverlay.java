/*
 * Renders geo data collections (storm cells, fronts, earthquakes, alerts and similar) into
 * transparent raster map tiles and maps clicks back to the items that were drawn. Updates arrive
 * through onGeoOverlayUpdated, which stores each collection and its converted overlay items per
 * data type and identifier under geoLock, then posts a clear message. Handling that message drops
 * the rendered state and the recorded hit items, so tiles decoded afterwards by GeoTileRenderer
 * read the updated maps. Each decoded tile draws its items in layerTypes order and records every
 * drawn item in hitItems, which contains() searches when the map is clicked. Lifecycle,
 * visibility, z-index and enable calls are forwarded to the internal tile overlay so it stays in
 * step with this overlay.
 */
package app.map.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.overlay.geodata.StormCellType;
import com.belronor.android.framework.map.overlay.geodata.model.Buoy;
import com.belronor.android.framework.map.overlay.geodata.model.CoastalPolygon;
import com.belronor.android.framework.map.overlay.geodata.model.EWSDStormCell;
import com.belronor.android.framework.map.overlay.geodata.model.Earthquake;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItemsCollection;
import com.belronor.android.framework.map.overlay.geodata.model.Hurricane;
import com.belronor.android.framework.map.overlay.geodata.model.Lightning;
import com.belronor.android.framework.map.overlay.geodata.model.PressureCenter;
import com.belronor.android.framework.map.overlay.geodata.model.StormCell;
import com.belronor.android.framework.map.overlay.geodata.model.Tide;
import com.belronor.android.framework.map.overlay.geodata.model.TrafficIncident;
import com.belronor.android.framework.map.overlay.geodata.model.TropicalModelTrack;
import com.belronor.android.framework.map.overlay.geodata.model.WatchWarningPolygon;
import com.belronor.android.framework.map.overlay.geodata.model.WeatherFront;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import app.map.overlay.listener.GeoDataListener;
import app.map.overlay.listener.ListenerRegistry;
import app.map.tiles.MapTile;
import app.util.Logger;
import app.map.core.ServiceLocator;
import app.weather.overlay.LayerConfig;
import app.weather.overlay.LayerManager;
import app.weather.overlay.LayerUpdateListener;

class GeoDataOverlay extends BaseOverlay implements RegionFilter, GeoDataListener, LayerUpdateListener
{

    /**
     * Created in the constructor with only a callback, so it is bound to the Looper of the
     * constructing thread, and the clear runs on that thread.
     */
    private final Handler handler;

    /**
     * Precise zoom from the last viewport change; onViewportChanged compares against it so that
     * panning alone does not trigger a clear.
     */
    private float lastZoom;

    /**
     * Draw order for every tile: earlier types are painted first and later ones on top, so tides
     * end up above weather fronts. Each entry must also have an entry in classesByType, because
     * drawItems iterates that array without a null check.
     */
    private final StormCellType[] layerTypes = {
        StormCellType.WEATHER_FRONT, StormCellType.TROPICAL_MODEL_TRACK, StormCellType.LIGHTNING, StormCellType.COASTAL,
        StormCellType.WEATHER_ALERT, StormCellType.EARTHQUAKE, StormCellType.STORM_CELL, StormCellType.EWSD_STORM_CELL,
        StormCellType.HURRICANE, StormCellType.TRAFFIC_INCIDENT, StormCellType.BUOY, StormCellType.TIDE
    };

    /**
     * Guards both geoDataByType and geoItemsByType; tile decoding holds the read lock while
     * updates take the write lock.
     */
    private final ReadWriteLock geoLock = new ReentrantReadWriteLock();

    /**
     * Raw collections per type and identifier, kept so an identical update can be detected with
     * equals() and skipped.
     */
    private final Map<StormCellType, Map<String, GeoDataCollection>> geoDataByType =
        new EnumMap<StormCellType, Map<String, GeoDataCollection>>(StormCellType.class);
    /**
     * Drawable items converted from the raw collections, which decodeTile reads; a null value
     * marks an identifier whose data was removed.
     */
    private final Map<StormCellType, Map<String, GeoOverlayItemsCollection>> geoItemsByType =
        new EnumMap<StormCellType, Map<String, GeoOverlayItemsCollection>>(StormCellType.class);
    /**
     * For each data type, the geo object classes to draw and their order; weather fronts are drawn
     * before pressure centres, so centres sit on top.
     */
    private final Map<StormCellType, Class<?>[]> classesByType = new EnumMap<StormCellType, Class<?>[]>(StormCellType.class);

    /**
     * Guards hitItems. When a tile is being decoded it is taken while geoLock's read lock is
     * already held, so the lock order is geoLock then itemsLock.
     */
    private final ReadWriteLock itemsLock = new ReentrantReadWriteLock();
    /**
     * Every item drawn on any tile since the last clear, in first-drawn order; a LinkedHashSet
     * keeps an item redrawn on several tiles from being listed twice.
     */
    private final Set<GeoOverlayItem> hitItems = new LinkedHashSet<GeoOverlayItem>();

    private final ServiceLocator services;
    private final ListenerRegistry listeners;
    /**
     * Tile overlay driven by GeoTileRenderer; this overlay forwards its state changes to it.
     */
    private final MapOverlay rasterLayer;

    /**
     * Handles message code 1, which scheduleRedraw posts, by clearing the overlay on the handler's
     * thread. Any other code is logged and reported as unhandled.
     */
    private class ClearMessageCallback implements Handler.Callback
    {

        @Override
        public boolean handleMessage(final Message msg)
        {
            boolean handled = true;
            switch (msg.what)
            {
                case 1:
                    Logger.debug(tag, "handleMessage :: clearing GEO data image");
                    clear();
                    break;
                default:
                    Logger.debug(tag, "handleMessage :: unknown message [" + msg.what + "]");
                    handled = false;
            }
            return handled;
        }

    }

    /**
     * Produces each tile bitmap from the current geo items, checking the cancel flag between steps
     * so that abandoned tiles stop early.
     */
    private class GeoTileRenderer extends AbstractTileLoader
    {

        GeoTileRenderer(final String tag)
        {
            super(tag);
        }

        /**
         * For each class listed for the data type, draws the items whose geo object is an instance
         * of that class and that are visible in the tile's bounds at its zoom. Each drawn item is
         * added to hitItems under the write lock, so click testing sees only what was actually
         * painted. A null item list draws nothing.
         */
        private void drawItems(final MapTile tile, final OverlayImage image, final Cancelable cancelable, final Canvas canvas,
                               final List<GeoOverlayItem> items, final StormCellType dataType, final double scale)
        {
            if (!cancelable.isCanceled() && items != null)
            {
                LatLngBounds bounds = tile.getBounds();

                // Looping over classes on the outside and items on the inside makes all items of
                // the first class paint before any of the next, whatever order the list has.
                for (Class<?> c : classesByType.get(dataType))
                {
                    if (cancelable.isCanceled())
                    {
                        break;
                    }
                    for (GeoOverlayItem item : items)
                    {
                        if (cancelable.isCanceled())
                        {
                            break;
                        }
                        else if (c.isInstance(item.getGeoObject()) && item.isVisibleIn(bounds, image, tile.getZoom(), context))
                        {
                            item.draw(tile.getZoom(), image, cancelable, canvas, scale, services, context);
                            try
                            {
                                itemsLock.writeLock().lock();
                                hitItems.add(item);
                            }
                            finally
                            {
                                itemsLock.writeLock().unlock();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Returns a 380 by 380 transparent bitmap with all supported layers drawn, or null if the
         * request is cancelled at any point, including after drawing has finished.
         */
        @Override
        protected Bitmap decodeTile(final MapTile tile, final OverlayImage image, final Cancelable cancelable)
        {
            Bitmap bitmap = null;
            if (!cancelable.isCanceled())
            {
                // tiles are rendered at a fixed size of 380 x 380 pixels
                final double scale = 380.0 / tile.getScale();
                bitmap = Bitmap.createBitmap(380, 380, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(0x00000000);
                Canvas canvas = new Canvas(bitmap);
                PointF origin = tile.getOrigin();
                // Shifts the canvas by the scaled tile origin so that items placed at absolute
                // projected positions land inside this tile's 380 pixel square.
                canvas.translate((float) (-origin.x * scale), (float) (-origin.y * scale));

                int zoom = tile.getZoom();
                // Zoom-dependent collections only hold item sets up to level 15, so a tile at zoom
                // 18 asks for the level 15 items.
                int resolvedZoom = clampZoom(zoom);

                if (!cancelable.isCanceled())
                {
                    for (StormCellType dataType : layerTypes)
                    {
                        if (cancelable.isCanceled())
                        {
                            break;
                        }
                        else if (dataType.isSupportedAtZoom(zoom))
                        {
                            try
                            {
                                // Each type is read under its own read-lock hold, so an update can
                                // slip in between two types of the same tile.
                                geoLock.readLock().lock();
                                Map<String, GeoOverlayItemsCollection> map = geoItemsByType.get(dataType);
                                if (map != null)
                                {
                                    for (String s : map.keySet())
                                    {
                                        if (cancelable.isCanceled())
                                        {
                                            break;
                                        }
                                        else
                                        {
                                            GeoOverlayItemsCollection items = map.get(s);
                                            if (items != null)
                                            {
                                                drawItems(tile, image, cancelable, canvas,
                                                    items.isZoomDependent() ? items.getZoomLevelItems().getItemsForZoom(resolvedZoom) :
                                                        items.getItems(), dataType, scale);
                                            }
                                        }
                                    }
                                }
                            }
                            finally
                            {
                                geoLock.readLock().unlock();
                            }
                        }
                    }
                }
            }

            // A tile cancelled mid-draw may be partly painted, so its bitmap is recycled and null
            // is returned instead.
            if (bitmap != null && cancelable.isCanceled())
            {
                bitmap.recycle();
                bitmap = null;
            }

            return bitmap;
        }

    }

    /**
     * Fills the class table for every drawable type and wraps GeoTileRenderer in the tile overlay
     * that actually shows the images.
     */
    GeoDataOverlay(final Context context, final ServiceLocator services, final ListenerRegistry listeners)
    {
        super(context);

        classesByType.put(StormCellType.STORM_CELL, new Class<?>[]{StormCell.class});
        classesByType.put(StormCellType.EWSD_STORM_CELL, new Class<?>[]{EWSDStormCell.class});
        classesByType.put(StormCellType.EARTHQUAKE, new Class<?>[]{Earthquake.class});
        classesByType.put(StormCellType.HURRICANE, new Class<?>[]{Hurricane.class});
        classesByType.put(StormCellType.WEATHER_ALERT, new Class<?>[]{WatchWarningPolygon.class});
        classesByType.put(StormCellType.TRAFFIC_INCIDENT, new Class<?>[]{TrafficIncident.class});
        classesByType.put(StormCellType.BUOY, new Class<?>[]{Buoy.class});
        classesByType.put(StormCellType.COASTAL, new Class<?>[]{CoastalPolygon.class});
        classesByType.put(StormCellType.TIDE, new Class<?>[]{Tide.class});
        classesByType.put(StormCellType.LIGHTNING, new Class<?>[]{Lightning.class});
        classesByType.put(StormCellType.TROPICAL_MODEL_TRACK, new Class<?>[]{TropicalModelTrack.class});
        classesByType.put(StormCellType.WEATHER_FRONT, new Class<?>[]{WeatherFront.class, PressureCenter.class});

        // lastZoom holds the previous zoom before the current zoom. Set to -1 to indicate no previous zoom.
        lastZoom = -1;
        this.services = services;
        this.listeners = listeners;
        rasterLayer = new TileMapOverlay(context, new GeoTileRenderer(tag));
        handler = new Handler(new ClearMessageCallback());
    }

    /**
     * Removing any pending message before posting merges a burst of updates or zoom changes into
     * one clear.
     */
    private void scheduleRedraw()
    {
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    private static int clampZoom(final int zoom)
    {
        return Math.min(zoom, 15);
    }

    /**
     * Subscribes to geo data updates and layer display-mode changes, and registers as the host's
     * region filter so that clicks reach contains().
     */
    @Override
    protected void registerListeners()
    {
        super.registerListeners();
        listeners.addListener(this);
        services.get(LayerManager.class).addListener(this);
        host.setRegionFilter(this);
    }

    @Override
    protected void unregisterListeners()
    {
        super.unregisterListeners();
        host.removeRegionFilter(this);
        services.get(LayerManager.class).removeListener(this);
        listeners.removeListener(this);
        // Drops any queued clear so that none runs after the overlay stops listening.
        handler.removeMessages(1);
    }

    /**
     * In STATIC mode the tile layer follows this overlay's visibility. In LOOPING mode it is
     * hidden and all rendered state is cleared. Other modes change nothing.
     */
    @Override
    public void onLayerUpdated(final LayerConfig metadata)
    {
        Logger.debug(tag, "onRasterLayerSettingsChanged :: rasterLayerSettings = " + metadata);
        switch (metadata.getDisplayMode())
        {
            case STATIC:
                rasterLayer.setVisible(isVisible());
                break;
            case LOOPING:
                rasterLayer.setVisible(false);
                clear();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the base image and the tile layer, then empties hitItems so later clicks cannot match
     * items that are no longer shown.
     */
    @Override
    public void clear()
    {
        super.clear();
        rasterLayer.clear();
        try
        {
            itemsLock.writeLock().lock();
            hitItems.clear();
        }
        finally
        {
            itemsLock.writeLock().unlock();
        }
    }

    @Override
    public void setEnabled(final boolean enabled)
    {
        super.setEnabled(enabled);
        rasterLayer.setEnabled(enabled);
    }

    /**
     * Decides whether a click selects geo items, hands the chosen items to the host and returns
     * true to consume the click. It needs at least one drawn item, a positive width and a valid
     * camera position, or it returns false.
     */
    @Override
    public boolean contains(final LatLng coordinates, final LatLngBounds region)
    {
        Logger.debug(tag, "onMapClick :: point = " + coordinates + "; region = " + region);

        boolean shouldSwallow = false;
        try
        {
            itemsLock.readLock().lock();
            if (!hitItems.isEmpty() && width > 0)
            {
                MapCameraPosition position = cameraPosition;
                if (position != null && position.isValid())
                {
                    // A pooled projection image sized to the current view, which isHit uses for
                    // pixel-based tests; it is returned to the pool after matching.
                    OverlayImage image = MercatorProjection.instancePool.acquire();
                    image.updateBounds(width, cameraPosition.getVisibleRegion());
                    List<GeoOverlayItem> items = new LinkedList<GeoOverlayItem>();

                    // The starting threshold is the square of half the region's latitude span; for
                    // example, a region 0.02 degrees tall gives (0.01)^2 = 0.0001. Distances from
                    // getDistanceTo are compared against this value directly.
                    double minimum = Math.pow((region.northeast.latitude - region.southwest.latitude) / 2, 2);
                    outer:
                    for (GeoOverlayItem item : hitItems)
                    {
                        if (item.isClickable())
                        {
                            if (item.hasGeometry())
                            {
                                double distance = item.getGeometry().getDistanceTo(coordinates);
                                // An item counts only if it beats the current best; an infinite
                                // distance means it cannot be measured, and the item then falls
                                // through to isHit.
                                if (distance < minimum && distance != Double.POSITIVE_INFINITY)
                                {
                                    // the nearest item so far goes first and tightens the threshold
                                    items.add(0, item);
                                    minimum = distance;
                                    // An item matched by distance skips isHit. An item with
                                    // geometry that is not nearer still goes through isHit and, if
                                    // hit, is appended behind the nearest ones.
                                    continue outer;
                                }
                            }

                            if (item.isHit(coordinates, region, image, cameraPosition.getTilesZoom(), context))
                            {
                                items.add(item);
                            }
                        }
                    }
                    if (!items.isEmpty())
                    {
                        // The first item decides the result: a group is replaced by its member at
                        // the click point, and otherwise only items of the same class as the first
                        // are kept, so one kind of item is shown per click.
                        GeoOverlayItem item = items.get(0);
                        if (item.isGroup())
                        {
                            items.clear();
                            items.add(item.getGroup().findItemAt(coordinates));
                        }
                        else
                        {
                            Iterator<GeoOverlayItem> iterator = items.iterator();
                            while (iterator.hasNext())
                            {
                                GeoOverlayItem nextItem = iterator.next();
                                if (! item.getClass().isInstance(nextItem))
                                {
                                    iterator.remove();
                                }
                            }
                        }
                        host.updateItems(items, coordinates);
                        shouldSwallow = true;
                    }
                    image.release();
                }
            }
        }
        finally
        {
            itemsLock.readLock().unlock();
        }

        return shouldSwallow;
    }

    @Override
    public void attach(final MapOverlayHost host)
    {
        super.attach(host);
        rasterLayer.attach(host);
    }

    /**
     * Stores the new collection for the type and identifier and rebuilds its drawable items,
     * creating the per-type maps on first use. A collection equal to the stored one returns early
     * without a redraw, and the finally block still releases the lock. A null collection stores
     * null in both maps, which removes that identifier from drawing.
     */
    @Override
    public void onGeoOverlayUpdated(final StormCellType dataType, final String overlayIdentifier,
                                    final GeoDataCollection collection)
    {
        Logger.debug(tag, "onGeoOverlayUpdated :: dataType = " + dataType + "; overlayIdentifier = " + overlayIdentifier +
            "; collection = " + collection);

        try
        {
            geoLock.writeLock().lock();
            Map<String, GeoDataCollection> map = geoDataByType.get(dataType);
            if (map == null)
            {
                map = new HashMap<String, GeoDataCollection>();
                geoDataByType.put(dataType, map);
            }
            GeoDataCollection old = map.get(overlayIdentifier);
            if (old != null && old.equals(collection))
            {
                Logger.info(tag, "onGeoOverlayUpdated :: overlayIdentifier = " +
                    overlayIdentifier + "; ignoring updated as new data is the same as old");
                return;
            }
            else
            {
                map.put(overlayIdentifier, collection);

                Map<String, GeoOverlayItemsCollection> items = geoItemsByType.get(dataType);
                if (items == null)
                {
                    items = new HashMap<String, GeoOverlayItemsCollection>();
                    geoItemsByType.put(dataType, items);
                }
                items.put(overlayIdentifier, collection != null ? collection.toOverlayItems() : null);
            }
        }
        finally
        {
            geoLock.writeLock().unlock();
        }

        // Posted after the write lock is released, so the clear never runs while the lock is held.
        scheduleRedraw();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        rasterLayer.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        rasterLayer.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        rasterLayer.onResume();
    }

    /**
     * The tile layer saves its state into the bundle before the base overlay does.
     */
    @Override
    public void onSaveInstanceState(final Bundle savedInstanceState)
    {
        rasterLayer.onSaveInstanceState(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        rasterLayer.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        rasterLayer.onStop();
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        rasterLayer.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void releaseResources()
    {
        super.releaseResources();
        rasterLayer.releaseResources();
    }

    /**
     * Removal is an update with a null collection, so the same locking, storage and redraw path
     * applies.
     */
    @Override
    public void onGeoOverlayRemoved(final StormCellType dataType, final String overlayIdentifier)
    {
        onGeoOverlayUpdated(dataType, overlayIdentifier, null);
    }

    /**
     * After the tile layer's state is restored, it is given this overlay's current z-index and
     * visibility so the two match.
     */
    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        rasterLayer.restoreState(savedInstanceState);
        rasterLayer.setZIndex(getZIndex());
        rasterLayer.setVisible(isVisible());
    }

    @Override
    public void setVisible(final boolean visible)
    {
        super.setVisible(visible);
        rasterLayer.setVisible(visible);
    }

    @Override
    public void setZIndex(final float zIndex)
    {
        super.setZIndex(zIndex);
        rasterLayer.setZIndex(zIndex);
    }

    /**
     * Clears only when the precise zoom changes; the initial value of -1 makes the first viewport
     * change always trigger a clear.
     */
    @Override
    public void onViewportChanged(MapCameraPosition position)
    {
        super.onViewportChanged(position);
        float currentZoomLevel = cameraPosition.getPreciseZoom();
        if (currentZoomLevel != lastZoom)
        {
            scheduleRedraw();
            lastZoom = currentZoomLevel;
        }
    }

    /**
     * Clearing an identifier is handled the same way as removing it.
     */
    @Override
    public void onGeoOverlayCleared(final StormCellType dataType, final String overlayIdentifier)
    {
        onGeoOverlayRemoved(dataType, overlayIdentifier);
    }

    /**
     * Forwards the update tick to the tile layer after the base overlay has handled it.
     */
    @Override
    public void onUpdate()
    {
        super.onUpdate();
        rasterLayer.onUpdate();
    }

}
