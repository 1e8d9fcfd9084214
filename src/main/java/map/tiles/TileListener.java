/*
 * Receives a mosaic builder's frame dates, then each finished frame bitmap with its index and
 * bounds.
 */
package map.tiles;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Calendar;
import java.util.List;

interface TileListener {
    void onDatesLoaded(List<Calendar> dates);

    void onTileReady(Bitmap bitmap, int index, LatLngBounds bounds);
}
