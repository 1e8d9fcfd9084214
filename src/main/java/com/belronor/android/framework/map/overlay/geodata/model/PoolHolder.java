/*
 * Keeps shared pools of Paint, Path, PointF and RectF, so drawers and matchers can borrow drawing
 * objects instead of allocating them on each call. Each pool's recycle resets a released object,
 * so a borrower gets a blank instance; callers must release what they obtain, as the text matcher
 * does in a finally block.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.util.pool.ObjectPool;
import app.util.pool.PoolFactory;
import app.util.pool.Pools;

/** Pools of the drawing objects shared by the geo item drawers and matchers. */
final class PoolHolder {

    static final ObjectPool<Paint> paintPool = Pools.create(16, new PoolFactory<Paint>() {
        @Override
        public String getPoolName() {
            return "GeoPaintPool";
        }

        @Override
        public Paint create() {
            return new Paint();
        }

        @Override
        public void recycle(final Paint instance) {
            // reset returns the paint to its default settings, so the next borrower doesn't
            // inherit colour, size, typeface or alignment set for another item.
            instance.reset();
        }
    });

    static final ObjectPool<Path> pathPool = Pools.create(16, new PoolFactory<Path>() {
        @Override
        public String getPoolName() {
            return "GeoPathPool";
        }

        @Override
        public Path create() {
            return new Path();
        }

        @Override
        public void recycle(final Path instance) {
            instance.reset();
        }
    });

    static final ObjectPool<PointF> pointFPool = Pools.create(64, new PoolFactory<PointF>() {
        @Override
        public String getPoolName() {
            return "GeoPointFPool";
        }

        @Override
        public PointF create() {
            return new PointF();
        }

        @Override
        public void recycle(final PointF instance) {
            // Zeroes the point so no stale coordinates reach the next borrower.
            instance.set(0, 0);
        }
    });

    static final ObjectPool<RectF> rectFPool = Pools.create(16, new PoolFactory<RectF>() {
        @Override
        public String getPoolName() {
            return "GeoRectFPool";
        }

        @Override
        public RectF create() {
            return new RectF();
        }

        @Override
        public void recycle(final RectF instance) {
            // setEmpty sets all four edges to 0.
            instance.setEmpty();
        }
    });

    /**
     * Not instantiable; the class only holds the static pools.
     */
    private PoolHolder() {
    }
}
