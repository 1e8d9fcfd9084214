/*
 * Base item for storm cells. It places the subclass's icon as a square, ICON_SIZE_DP wide and
 * scaled by screen density, centred on the cell's position. The drawer shares iconRect. The same
 * shared matcher answers both visibility and hit tests by checking whether that square overlaps
 * the projected region. Pooled rectangles and points are returned in finally blocks.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

import com.google.android.gms.maps.model.LatLngBounds;

import app.map.overlay.OverlayImage;

/** Item of a storm cell: its icon at the cell's position. */
abstract class AbstractStormCellBaseOverlayItemImpl extends AbstractGeoOverlayItem {

    /** Size of the icon on screen. */
    static final float ICON_SIZE_DP = 24f;

    AbstractStormCellBaseOverlayItemImpl(final Parcel source) {
        super(source);
    }

    AbstractStormCellBaseOverlayItemImpl(final SinglePointGeoObject geoObject) {
        super(geoObject);
    }

    public abstract Drawable createIcon(Context context);

    @Override
    protected GeoOverlayItemRegionMatcher getRegionMatcher() {
        // One stateless matcher instance is shared by all such items.
        return IconRegionMatcher.INSTANCE;
    }

    /** Sets {@code result} to the icon's rectangle in the image. */
    static void iconRect(final GeoOverlayItem item, final OverlayImage image, final float size, final RectF result) {
        final PointF point = PoolHolder.pointFPool.obtain();
        try {
            image.setLatLngAt(((SinglePointGeoObject) item.getGeoObject()).getPosition(), point);
            // For example, a position at (100, 50) with size 48 gives the square from (76, 26) to
            // (124, 74).
            result.set(point.x - size / 2, point.y - size / 2, point.x + size / 2, point.y + size / 2);
        } finally {
            PoolHolder.pointFPool.release(point);
        }
    }

    /** Matches the region against the icon's rectangle. */
    private static final class IconRegionMatcher implements GeoOverlayItemRegionMatcher {

        static final IconRegionMatcher INSTANCE = new IconRegionMatcher();

        @Override
        public boolean matches(final GeoOverlayItem item, final LatLngBounds region, final OverlayImage image,
                final int zoom, final Context context) {
            final RectF icon = PoolHolder.rectFPool.obtain();
            final RectF area = PoolHolder.rectFPool.obtain();
            try {
                // Both rectangles are in image coordinates, without the draw scale.
                iconRect(item, image, ICON_SIZE_DP * context.getResources().getDisplayMetrics().density, icon);
                projectRegion(region, image, area);
                // Touching edges do not count: RectF.intersects needs a positive overlap.
                return RectF.intersects(icon, area);
            } finally {
                PoolHolder.rectFPool.release(icon);
                PoolHolder.rectFPool.release(area);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
        }
    }
}
