/*
 * Draws dry-line symbols as stroked outlines. After the symbol's outline points, the path follows
 * an arc around the symbol's start point and returns to the first outline point. The drawer
 * follows the same scheme as the other front drawers: one shared instance and a pool of processors
 * reset on recycle.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.pool.ObjectPool;
import app.util.pool.PoolFactory;
import app.util.pool.Pools;

import java.util.List;

/* package */class DryLineWeatherFrontGeoOverlayItemDrawerImpl
    extends AbstractTokenizedWeatherFrontGeoOverlayItemDrawer {

    static final GeoOverlayItemDrawer INSTANCE =
        new DryLineWeatherFrontGeoOverlayItemDrawerImpl();

    /**
     * Created with 24 as its size argument. Recycling calls reset, clearing the item, canvas and
     * context held for the last draw.
     */
    private static final ObjectPool<DryLineDrawingTokenProcessor> POOL =
        Pools.create(
            24,
            new TokenPoolCallbacks());

    private static class TokenPoolCallbacks
        implements PoolFactory<DryLineDrawingTokenProcessor> {

        @Override
        public String getPoolName() {
            return "DryLineWeatherFrontGeoOverlayItemDrawingTokenProcessorImplInstancesPool";
        }

        @Override
        public DryLineDrawingTokenProcessor create() {
            return new DryLineDrawingTokenProcessor();
        }

        @Override
        public void recycle(
            @NonNull final DryLineDrawingTokenProcessor poolInstance) {

            poolInstance.reset();
        }
    }

    @Override
    protected void releaseTokenProcessor(
        @NonNull final TokenProcessor processor) {

        // Only processors from this class's obtainTokenProcessor may come back here; any other
        // kind fails the cast with ClassCastException.
        POOL.release((DryLineDrawingTokenProcessor) processor);
    }

    @NonNull
    @Override
    protected DrawingTokenProcessor obtainTokenProcessor() {
        return POOL.obtain();
    }

    private static class DryLineDrawingTokenProcessor
        extends DrawingTokenProcessor {

        @Override
        protected void appendShape(
            final int index,
            @Nullable final List<PointF> outline,
            @NonNull final PointF start,
            @NonNull final PointF center,
            @NonNull final PointF end,
            final float radius,
            @NonNull final Path path) {

            // end is passed in appendArc's center slot, so the angle from start to end decides
            // which way the arc sweeps. The center argument itself is not used.
            appendArc(
                path,
                outline,
                start,
                end,
                radius);
        }

        /**
         * Stroking instead of the default fill draws the symbol as an outline in the item's stroke
         * width.
         */
        @NonNull
        @Override
        protected Paint.Style getPaintStyle(
            final int index) {

            return Paint.Style.STROKE;
        }
    }

    /**
     * Returns the shared INSTANCE without reading from the parcel.
     */
    public static final Parcelable.Creator<GeoOverlayItemDrawer> CREATOR =
        new Parcelable.Creator<GeoOverlayItemDrawer>() {

            @Override
            public GeoOverlayItemDrawer createFromParcel(final Parcel source) {
                return DryLineWeatherFrontGeoOverlayItemDrawerImpl.INSTANCE;
            }

            @Override
            public GeoOverlayItemDrawer[] newArray(final int size) {
                return new GeoOverlayItemDrawer[size];
            }
        };
}
