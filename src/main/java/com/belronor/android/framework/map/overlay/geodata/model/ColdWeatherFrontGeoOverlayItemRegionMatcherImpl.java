/*
 * Matches cold-front items against bounds. Line runs use the inherited segment walk, and each
 * symbol uses the bounding boxes of its two edges meeting at the end point. One shared instance
 * serves all items. Its processors come from a reset-on-recycle pool, taken through
 * obtainTokenProcessor and returned through releaseTokenProcessor.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.pool.ObjectPool;
import app.util.pool.PoolFactory;
import app.util.pool.Pools;

import java.util.List;

/* package */class ColdWeatherFrontGeoOverlayItemRegionMatcherImpl
    extends AbstractTokenizedWeatherFrontGeoOverlayItemRegionMatcher {

    static final GeoOverlayItemRegionMatcher INSTANCE =
        new ColdWeatherFrontGeoOverlayItemRegionMatcherImpl();

    /**
     * Created with 24 as its size argument. Recycling calls reset, which clears intersected so a
     * reused processor starts without a hit.
     */
    private static final ObjectPool<ColdWeatherRegionMatchingTokenProcessor> POOL =
        Pools.create(
            24,
            new TokenPoolCallbacks());

    private static class TokenPoolCallbacks
        implements PoolFactory<ColdWeatherRegionMatchingTokenProcessor> {

        @Override
        public String getPoolName() {
            return "ColdWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImplInstancesPool";
        }

        @Override
        public ColdWeatherRegionMatchingTokenProcessor create() {
            return new ColdWeatherRegionMatchingTokenProcessor();
        }

        @Override
        public void recycle(
            @NonNull final ColdWeatherRegionMatchingTokenProcessor poolInstance) {

            poolInstance.reset();
        }
    }

    @Override
    protected void releaseTokenProcessor(
        @NonNull final RegionTokenProcessor processor) {

        // The cast requires a processor from this class's obtainTokenProcessor; any other
        // RegionTokenProcessor fails with ClassCastException.
        POOL.release((ColdWeatherRegionMatchingTokenProcessor) processor);
    }

    @NonNull
    @Override
    protected RegionMatchingTokenProcessor obtainTokenProcessor() {
        return POOL.obtain();
    }

    private static class ColdWeatherRegionMatchingTokenProcessor
        extends RegionMatchingTokenProcessor {

        /**
         * Symbols are matched only by the two edges that meet at end, through matchEndpoints;
         * start, center and radius play no part.
         */
        @Override
        protected void drawShape(
            final int index,
            @Nullable final List<PointF> outline,
            @NonNull final PointF start,
            @NonNull final PointF center,
            @NonNull final PointF end,
            final float radius) {

            matchEndpoints(
                outline,
                end);
        }
    }

    /**
     * Unparcelling ignores the parcel contents and returns the shared INSTANCE.
     */
    public static final Parcelable.Creator<GeoOverlayItemRegionMatcher> CREATOR =
        new Parcelable.Creator<GeoOverlayItemRegionMatcher>() {

            @Override
            public GeoOverlayItemRegionMatcher createFromParcel(final Parcel source) {
                return ColdWeatherFrontGeoOverlayItemRegionMatcherImpl.INSTANCE;
            }

            @Override
            public GeoOverlayItemRegionMatcher[] newArray(final int size) {
                return new GeoOverlayItemRegionMatcher[size];
            }
        };
}
