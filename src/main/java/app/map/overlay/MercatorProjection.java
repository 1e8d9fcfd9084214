/*
 * Converts between geographic coordinates and pixel positions inside a bounding box, using a
 * spherical Mercator projection. updateBounds derives a scale from the bounds and a viewport width
 * in pixels, and caches the projected top-left and bottom-right corners. setLatLngAt and toLatLng
 * then translate points relative to the top-left corner. Instances and scratch PointD values are
 * pooled. reset clears an instance when its pool recycles it, and null bounds marks the instance
 * as recycled.
 */
package app.map.overlay;

import static java.lang.Math.PI;
import static java.lang.Math.atan;
import static java.lang.Math.log;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.sin;
import static java.lang.Math.sinh;
import static java.lang.Math.toDegrees;
import static java.lang.Math.toRadians;

import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.map.tiles.TileLayer;
import app.util.pool.ObjectPool;
import app.util.pool.PoolFactory;
import app.util.pool.Pools;

class MercatorProjection implements OverlayImage {
    static final ObjectPool<MercatorProjection> instancePool = Pools.create(10, new MercatorProjectionPool());
    static final ObjectPool<PointD> pointPool = Pools.create(50, new PointDPool());

    /**
     * Double-precision point used as pooled scratch space for projection results.
     */
    protected static class PointD {

        double x;
        double y;

        PointD() {
            super();
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (PointD.class != obj.getClass()) {
                return false;
            }
            final PointD other = (PointD) obj;
            // Comparing raw bits makes NaN equal to NaN and keeps 0.0 and -0.0 distinct, which
            // matches hashCode.
            if (Double.doubleToLongBits(x) != Double.doubleToLongBits(other.x)) {
                return false;
            }
            if (Double.doubleToLongBits(y) != Double.doubleToLongBits(other.y)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int result = 1;
            final long a = Double.doubleToLongBits(x);
            result = 31 * result + (int) (a ^ (a >>> 32));
            final long b = Double.doubleToLongBits(y);
            result = 31 * result + (int) (b >>> 32 ^ b);
            return result;
        }

        @Override
        public String toString() {
            return "PointD [x=" + x + ", y=" + y + "]";
        }
    }

    /**
     * Width of the whole world in pixels, equal to 2π times pixelsPerRadian; projectY also scales
     * by it, which puts the equator at worldSize / 2.
     */
    double worldSize;

    /**
     * True when the northeast longitude is smaller than the southwest one, so the bounds wrap past
     * ±180°.
     */
    private boolean crossesDateline;
    private double pixelsPerRadian;
    private LatLngBounds bounds;

    final PointD topLeft = new PointD();
    final PointD bottomRight = new PointD();

    private double unprojectX(final double x) {
        return (toDegrees(x / pixelsPerRadian));
    }

    private double projectX(final double longitude) {
        return (toRadians(longitude) * pixelsPerRadian);
    }

    private static double clampSin(final double value) {
        return min(max(sin(value), -1.0), 1.0);
    }

    /**
     * Example: latitude 0 gives siny 0 and log(1) = 0, so y = 2π / 4π × worldSize = worldSize / 2.
     * Northern latitudes give smaller y.
     */
    double projectY(final double latitude) {
        final double siny = clampSin(toRadians(latitude));
        // Y is measured from the top in Android, so reverse projection formula
        final double yValue = ((2 * PI) - log((1 + siny) / (1 - siny))) / (4 * PI) * worldSize;
        return yValue;
    }

    /**
     * Inverse of projectY: y = worldSize / 2 gives sinh(0) = 0, which is latitude 0.
     */
    private double unprojectY(final double y) {
        return (toDegrees(atan(sinh(PI * (1 - (2 * y / worldSize))))));
    }

    /**
     * Returns pixels per radian, so that the longitude span of the bounds fills allowedViewport
     * pixels. Example: bounds from 0° to 90° with a 1000 px viewport give a span of π/2, about
     * 636.6 px per radian, and a world size of 4000 px. Across the dateline, southwest 170° and
     * northeast -170° differ by 340°, so the span becomes 360° - 340° = 20°.
     */
    private double computeScale(final int allowedViewport) {
        double mapWidth = Math.abs(toRadians(bounds.northeast.longitude) - toRadians(bounds.southwest.longitude));
        if (crossesDateline) {
            mapWidth = (2 * PI) - mapWidth;
        }
        final double result = (allowedViewport / mapWidth);
        return result;
    }

    private void projectLatLng(final LatLng latLng, final PointD result) {
        result.x = this.projectX(latLng.longitude);
        result.y = this.projectY(latLng.latitude);
    }

    LatLng unproject(final PointD point) {
        return new LatLng(unprojectY(point.y), unprojectX(point.x));
    }

    /**
     * Points east of the dateline move right by one world width, so they land after the western
     * part of the bounds. Both coordinates are then made relative to topLeft. result may be the
     * same object as point, because each field of point is read before result overwrites it.
     */
    void translatePoint(final PointD point, final double longitude, final PointD result) {
        if (crossesDateline && longitude < 0) {
            result.x = point.x + this.worldSize;
        } else {
            result.x = point.x;
        }
        result.x -= topLeft.x;
        result.y = point.y - topLeft.y;
    }

    @Override
    public boolean isRecycled() {
        // Null bounds, left either by reset or by updateBounds(null), counts as recycled.
        return null == bounds;
    }

    @Override
    public void release() {
        instancePool.returnObject(this);
    }

    void reset() {
        worldSize = 0.0D;
        bounds = null;
        topLeft.x = topLeft.y = 0.0D;
        bottomRight.x = bottomRight.y = 0.0D;
        crossesDateline = false;
        pixelsPerRadian = 0.0D;
    }

    @Override
    public final double getScale() {
        return worldSize;
    }

    @Override
    public TileLayer getProjection() {
        // This projection has no tile layer, so every call here fails.
        throw new UnsupportedOperationException();
    }

    @Override
    public final LatLngBounds getBounds() {
        return bounds;
    }

    @Override
    public final void setLatLngAt(final LatLng position, final PointF result) throws IllegalArgumentException {
        if (position == null) {
            throw new IllegalArgumentException("GEO point that should be projected is not set");
        }
        if (result == null) {
            throw new IllegalArgumentException("Resulting on screen point which should hold projection results is not set");
        }
        // One pooled scratch point holds the projection and then its translation in place; it is
        // handed back once its values are copied into the float result.
        final PointD projectPoint = pointPool.acquire();
        projectLatLng(position, projectPoint);
        translatePoint(projectPoint, position.longitude, projectPoint);

        result.x = (float) projectPoint.x;
        result.y = (float) projectPoint.y;

        pointPool.returnObject(projectPoint);
    }

    @Override
    public final LatLng toLatLng(final PointF screen) throws IllegalArgumentException {
        if (screen == null) {
            throw new IllegalArgumentException("On scren point that should be project is not set");
        }
        final PointD projectPoint = pointPool.acquire();
        // Adds back the topLeft offset that translatePoint subtracted, giving absolute world
        // pixels for unprojecting.
        projectPoint.x = screen.x + topLeft.x;
        projectPoint.y = screen.y + topLeft.y;
        final LatLng result = unproject(projectPoint);
        pointPool.returnObject(projectPoint);
        return result;
    }

    @Override
    public void updateBounds(final int allowedViewport, final LatLngBounds bounds) {
        this.bounds = bounds;
        // With null bounds only the bounds field changes; the scale and corner fields keep their
        // previous values.
        if (bounds != null) {
            // Order matters here. computeScale reads crossesDateline, and projectY reads
            // worldSize, so both must be set before the corners are projected.
            this.crossesDateline = (bounds.northeast.longitude < bounds.southwest.longitude);
            this.pixelsPerRadian = computeScale(allowedViewport);
            this.worldSize = (2 * Math.PI * pixelsPerRadian);

            // topLeft pairs the western longitude with the northern latitude because y grows
            // downward. When the bounds cross the dateline, bottomRight.x lies left of topLeft.x.
            topLeft.x = projectX(bounds.southwest.longitude);
            topLeft.y = projectY(bounds.northeast.latitude);

            bottomRight.x = projectX(bounds.northeast.longitude);
            bottomRight.y = projectY(bounds.southwest.latitude);
        }
    }

    private static class MercatorProjectionPool implements PoolFactory<MercatorProjection> {
        @Override
        public MercatorProjection create() {
            return new MercatorProjection();
        }

        @Override
        public void recycle(final MercatorProjection instance) {
            // Clears every field, so a reused instance starts without bounds and reports
            // isRecycled.
            instance.reset();
        }

        @Override
        public String getPoolName() {
            return "MercatorAcmeMapProjectionInstancesPool";
        }
    }

    private static class PointDPool implements PoolFactory<PointD> {
        @Override
        public PointD create() {
            return new PointD();
        }

        @Override
        public void recycle(final PointD instance) {
            // Zeroes the coordinates so a reacquired point carries no stale values.
            instance.x = 0.0D;
            instance.y = 0.0D;
        }

        @Override
        public String getPoolName() {
            return "PointDInstancesPool";
        }
    }
}
