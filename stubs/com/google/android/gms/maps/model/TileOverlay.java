// Stand-in for Google Maps' com.google.android.gms.maps.model.TileOverlay (play-services-maps): a tile layer on the
// map, made by GoogleMap.addTileOverlay. Like the renderer, it asks its provider (on a worker thread) for the tiles
// of the visible region whenever the map's camera changes, and keeps them until clearTileCache(). No drawing.
package com.google.android.gms.maps.model;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TileOverlay {
    /**
     * All overlays share this one thread, so a provider's getTile calls never overlap here, while
     * Maps may call a provider from several threads at once.
     */
    private static final ExecutorService tileLoader = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "TileOverlay-loader");
        t.setDaemon(true);
        return t;
    });

    private final Collection<Object> mapShapes;
    private final TileProvider tileProvider;
    private final Map<String, Tile> tiles = new ConcurrentHashMap<>();
    private final Map<String, Boolean> pending = new ConcurrentHashMap<>();
    private float zIndex;
    private boolean visible;
    private int[] region; // zoom, minX, maxX, minY, maxY of the last visible region

    /** Made by the stand-in GoogleMap, which passes the collection of its shapes. */
    public TileOverlay(TileOverlayOptions options, Collection<Object> mapShapes) {
        this.mapShapes = mapShapes;
        this.tileProvider = options.tileProvider;
        this.zIndex = options.zIndex;
        this.visible = options.visible;
    }

    /** Called by the stand-in GoogleMap with the tile range of the visible region (x range may wrap). */
    public void onVisibleTiles(int zoom, int minX, int maxX, int minY, int maxY) {
        region = new int[]{zoom, minX, maxX, minY, maxY};
        if (!visible || !mapShapes.contains(this)) {
            return;
        }
        int n = 1 << zoom;
        int xCount = maxX >= minX ? maxX - minX + 1 : maxX + n - minX + 1;
        for (int i = 0; i < Math.min(xCount, n); i++) {
            int x = (minX + i) % n;
            for (int y = Math.max(0, minY); y <= Math.min(n - 1, maxY); y++) {
                request(x, y, zoom);
            }
        }
    }

    private void request(final int x, final int y, final int zoom) {
        final String key = zoom + "/" + x + "/" + y;
        if (tiles.containsKey(key) || pending.putIfAbsent(key, Boolean.TRUE) != null) {
            return;
        }
        tileLoader.execute(() -> {
            try {
                Tile tile = tileProvider.getTile(x, y, zoom);
                if (tile != null) {
                    tiles.put(key, tile);
                }
            } finally {
                pending.remove(key);
            }
        });
    }

    public void remove() {
        mapShapes.remove(this);
    }

    public void clearTileCache() {
        tiles.clear();
        if (region != null) {
            onVisibleTiles(region[0], region[1], region[2], region[3], region[4]);
        }
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (visible && region != null) {
            onVisibleTiles(region[0], region[1], region[2], region[3], region[4]);
        }
    }

    public boolean isVisible() {
        return visible;
    }
}
