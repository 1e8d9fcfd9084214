/*
 * Supplies region matching for occluded weather fronts. For each segment, its token passes only
 * the segment end point to matchEndpoints. Tokens come from a static pool through
 * obtainTokenProcessor and go back through releaseTokenProcessor, so matching does not allocate a
 * new token per pass.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import app.util.pool.ObjectPool;
import app.util.pool.PoolFactory;
import app.util.pool.Pools;

class OccludedWeatherFrontGeoOverlayItemRegionMatcherImpl extends
        AbstractTokenizedWeatherFrontGeoOverlayItemRegionMatcher {

    /**
     * Single shared instance, which CREATOR also returns, so it holds no per-item state.
     */
    static final GeoOverlayItemRegionMatcher INSTANCE = new OccludedWeatherFrontGeoOverlayItemRegionMatcherImpl();

    /**
     * This pool is kept apart from the drawer's pool because the token types differ. A drawer
     * token released here would fail the cast in releaseTokenProcessor.
     */
    private static final ObjectPool<OccludedWeatherFrontMatcherToken> tokenPool = Pools.create(24,
            new OccludedWeatherFrontMatcherTokenPoolCallback());

    @Override
    protected void releaseTokenProcessor(final RegionTokenProcessor token) {
        // Only tokens of this pool's type may be released here; any other RegionTokenProcessor
        // subtype throws ClassCastException.
        tokenPool.release((OccludedWeatherFrontMatcherToken) token);
    }

    @Override
    protected RegionMatchingTokenProcessor obtainTokenProcessor() {
        return tokenPool.acquire();
    }

    private static class OccludedWeatherFrontMatcherTokenPoolCallback
            implements PoolFactory<OccludedWeatherFrontMatcherToken> {

        @Override
        public String getPoolName() {
            return "OccludedWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImplInstancesPool";
        }

        @Override
        public OccludedWeatherFrontMatcherToken create() {
            return new OccludedWeatherFrontMatcherToken();
        }

        @Override
        public void recycle(final OccludedWeatherFrontMatcherToken token) {
            // Recycle calls reset, so leftovers from the last match do not reach the next user of
            // the token.
            token.reset();
        }

    }

    private static class OccludedWeatherFrontMatcherToken extends RegionMatchingTokenProcessor {

        /**
         * Unlike the drawer, which alternates lines and arcs, every segment here is matched the
         * same way whatever its segmentIndex or zoomLevel.
         */
        @Override
        protected void drawShape(final int segmentIndex, final List<PointF> screenSpaceGeoPoints,
                final PointF segmentStartPoint, final PointF segmentMiddlePoint, final PointF segmentEndPoint,
                final float zoomLevel) {
            // Match only last point of the segment
            matchEndpoints(screenSpaceGeoPoints, segmentEndPoint);
        }
    }

    /**
     * Reads nothing from the parcel and returns INSTANCE.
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
