/*
 * Merges several tile sources into one layer. Frame times come from the first non-null provider
 * whose list is not empty, and later providers are not asked once one answers. Each tile is built
 * by loading the same time and XYZ coordinates from every provider in list order. The first tile
 * found is copied into a mutable ARGB_8888 bitmap, and each later tile is stretched over it, so
 * later providers paint on top. Null providers and null tiles are skipped.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import app.weather.overlay.TimeDirection;
import core.ParameterMap;

/**
 * Tiles of a composite layer: the frames of its first layer that has frames, and each tile drawn from the tiles of
 * all its layers, first layer at the bottom.
 */
public class CompositeTilesDataProvider implements ITilesDataProvider {

    private final List<ITilesDataProvider> providers;

    public CompositeTilesDataProvider(final List<ITilesDataProvider> providers) {
        this.providers = providers;
    }

    @Override
    public DataProviderType getType() {
        return DataProviderType.TILES;
    }

    @Override
    public ITilesDataProvider forParameters(final ParameterMap parameters) {
        // Returns itself unchanged: the parameters are not passed to the wrapped providers.
        return this;
    }

    @Override
    public List<Long> loadFrameTimes(final TimeDirection direction) throws IOException {
        for (final ITilesDataProvider provider : providers) {
            if (null != provider) {
                final List<Long> frames = provider.loadFrameTimes(direction);
                if (!frames.isEmpty()) {
                    return frames;
                }
            }
        }
        // Reached when the list is empty, holds only nulls, or no provider has frames.
        return Collections.emptyList();
    }

    @Override
    public Bitmap loadTile(final long time, final int x, final int y, final int zoom) throws IOException {
        Bitmap result = null;
        Canvas canvas = null;
        for (final ITilesDataProvider provider : providers) {
            final Bitmap tile = null == provider ? null : provider.loadTile(time, x, y, zoom);
            if (null == tile) {
                continue;
            }
            if (null == result) {
                // The copy leaves the source tile untouched and gives the Canvas a mutable bitmap;
                // result stays null, and null is returned, when no provider has a tile.
                result = tile.copy(Bitmap.Config.ARGB_8888, true);
                canvas = new Canvas(result);
            } else {
                canvas.drawBitmap(tile, null, new android.graphics.Rect(0, 0, result.getWidth(), result.getHeight()), null);
            }
        }
        return result;
    }
}
