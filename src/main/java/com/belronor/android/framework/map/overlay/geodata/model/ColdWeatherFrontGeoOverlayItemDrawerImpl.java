/*
 * Draws cold-front symbols as filled shapes, closing each symbol outline through its end point
 * with straight lines. One shared drawer instance serves all items. Its token processors come from
 * a pool whose recycle step resets them; obtainTokenProcessor and releaseTokenProcessor pair up
 * around each use.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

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

/* package */class ColdWeatherFrontGeoOverlayItemDrawerImpl
    extends AbstractTokenizedWeatherFrontGeoOverlayItemDrawer {

    static final GeoOverlayItemDrawer INSTANCE =
        new ColdWeatherFrontGeoOverlayItemDrawerImpl();

    /**
     * Created with 24 as its size argument. Recycling calls reset, so a processor carries no item,
     * canvas or context into its next use.
     */
    private static final ObjectPool<ColdWeatherDrawingTokenProcessor> POOL =
        Pools.create(
            24,
            new TokenPoolCallbacks());

    private static class TokenPoolCallbacks
        implements PoolFactory<ColdWeatherDrawingTokenProcessor> {

        @Override
        public String getPoolName() {
            return "ColdWeatherFrontGeoOverlayItemDrawingTokenProcessorImplInstancesPool";
        }

        @Override
        public ColdWeatherDrawingTokenProcessor create() {
            return new ColdWeatherDrawingTokenProcessor();
        }

        @Override
        public void recycle(
            @NonNull final ColdWeatherDrawingTokenProcessor poolInstance) {

            poolInstance.reset();
        }
    }

    @Override
    protected void releaseTokenProcessor(
        @NonNull final TokenProcessor processor) {

        // The cast requires a processor that came from this class's obtainTokenProcessor; one from
        // another drawer's pool fails with ClassCastException.
        POOL.release((ColdWeatherDrawingTokenProcessor) processor);
    }

    @NonNull
    @Override
    protected DrawingTokenProcessor obtainTokenProcessor() {
        return POOL.obtain();
    }

    private static class ColdWeatherDrawingTokenProcessor
        extends DrawingTokenProcessor {

        /**
         * With the default FILL style, the outline plus the lines to end and back to the first
         * outline point becomes a solid shape. start, center and radius are not used.
         */
        @Override
        protected void appendShape(
            final int index,
            @Nullable final List<PointF> outline,
            @NonNull final PointF start,
            @NonNull final PointF center,
            @NonNull final PointF end,
            final float radius,
            @NonNull final Path path) {

            appendClosingLine(
                path,
                outline,
                end);
        }
    }

    /**
     * Unparcelling reads nothing from the parcel and returns INSTANCE, so every restored drawer is
     * the same shared object.
     */
    public static final Parcelable.Creator<GeoOverlayItemDrawer> CREATOR =
        new Parcelable.Creator<GeoOverlayItemDrawer>() {

            @Override
            public GeoOverlayItemDrawer createFromParcel(final Parcel source) {
                return ColdWeatherFrontGeoOverlayItemDrawerImpl.INSTANCE;
            }

            @Override
            public GeoOverlayItemDrawer[] newArray(final int size) {
                return new GeoOverlayItemDrawer[size];
            }
        };
}
