package com.belronor.android.framework.map.overlay.dataprovider;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.List;

import app.weather.overlay.TimeDirection;
import core.ParameterMap;

/** Raster tile source of a weather layer: its frame times and the tile image of a frame. */
public interface ITilesDataProvider {

    /**
     * The kind of source; the unbound provider of each kind is shared through DataProviderType.
     */
    DataProviderType getType();

    /** @return this kind of provider bound to a layer's &lt;Parameters&gt; (tile and frame-list URLs) */
    ITilesDataProvider forParameters(ParameterMap parameters);

    /** @return the frame times (epoch ms) of the direction, oldest first; empty for a layer without frames */
    List<Long> loadFrameTimes(TimeDirection direction) throws IOException;

    /** @return the 256 px XYZ tile of the frame at {@code time}, null when there is none */
    Bitmap loadTile(long time, int x, int y, int zoom) throws IOException;
}
