/*
 * Region matcher for stationary weather fronts. Its per-segment choice of point mirrors the
 * stationary drawer, where odd segments end their arc at the middle point. Tokens come from a
 * static pool through obtainTokenProcessor and return through releaseTokenProcessor.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import app.util.pool.ObjectPool;
import app.util.pool.PoolFactory;
import app.util.pool.Pools;

class StationaryWeatherFrontGeoOverlayItemRegionMatcherImpl extends
        AbstractTokenizedWeatherFrontGeoOverlayItemRegionMatcher {

    /**
     * One shared instance, which CREATOR also returns, so it keeps no per-item state.
     */
    static final GeoOverlayItemRegionMatcher INSTANCE = new StationaryWeatherFrontGeoOverlayItemRegionMatcherImpl();

    /**
     * This pool is kept apart from the drawer's pool because its token type differs.
     */
    private static final ObjectPool<StationaryWeatherFrontMatcherToken> tokenPool = Pools.create(24,
            new StationaryWeatherFrontMatcherTokenPoolCallback());

    @Override
    protected void releaseTokenProcessor(final RegionTokenProcessor token) {
        // A token of any other type would throw ClassCastException on this cast.
        tokenPool.release((StationaryWeatherFrontMatcherToken) token);
    }

    @Override
    protected RegionMatchingTokenProcessor obtainTokenProcessor() {
        return tokenPool.acquire();
    }

    private static class StationaryWeatherFrontMatcherTokenPoolCallback
            implements PoolFactory<StationaryWeatherFrontMatcherToken> {

        @Override
        public String getPoolName() {
            return "StationaryWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImplInstancesPool";
        }

        @Override
        public StationaryWeatherFrontMatcherToken create() {
            return new StationaryWeatherFrontMatcherToken();
        }

        @Override
        public void recycle(final StationaryWeatherFrontMatcherToken token) {
            // Recycle calls reset, so one match's state does not leak into the next.
            token.reset();
        }

    }

    private static class StationaryWeatherFrontMatcherToken extends RegionMatchingTokenProcessor {

        /**
         * For example, segment 2 passes its end point and segment 3 its middle point. If the
         * drawer's odd-segment arc changes its end, this choice must change with it.
         */
        @Override
        protected void drawShape(final int segmentIndex, final List<PointF> screenSpaceGeoPoints,
                final PointF segmentStartPoint, final PointF segmentMiddlePoint, final PointF segmentEndPoint,
                final float zoomLevel) {
            // even segments match the end point, odd ones the middle point
            matchEndpoints(screenSpaceGeoPoints, segmentIndex % 2 == 0 ? segmentEndPoint : segmentMiddlePoint);
        }
    }

    /**
     * Reads nothing from the parcel and returns the shared INSTANCE.
     */
    public static final Parcelable.Creator<GeoOverlayItemRegionMatcher> CREATOR = new Parcelable.Creator<GeoOverlayItemRegionMatcher>() {

        @Override
        public GeoOverlayItemRegionMatcher createFromParcel(final Parcel source) {
            return INSTANCE;
        }

        @Override
        public GeoOverlayItemRegionMatcher[] newArray(final int size) {
            return new GeoOverlayItemRegionMatcher[size];
        }
    };
}
