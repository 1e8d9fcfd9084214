/*
 * Region matcher for warm weather fronts. For each segment, its token passes only the segment end
 * point to matchEndpoints, matching the warm drawer, whose arcs end there. Tokens come from a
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

class WarmWeatherFrontGeoOverlayItemRegionMatcherImpl extends
        AbstractTokenizedWeatherFrontGeoOverlayItemRegionMatcher {

    /**
     * One shared instance, which CREATOR also returns, so it holds no per-item state.
     */
    static final GeoOverlayItemRegionMatcher INSTANCE = new WarmWeatherFrontGeoOverlayItemRegionMatcherImpl();

    /**
     * Static pool separate from the warm drawer's, because the token types differ.
     */
    private static final ObjectPool<WarmWeatherFrontMatcherToken> tokenPool = Pools
            .create(24,
                    new WarmWeatherFrontMatcherTokenPoolCallback());

    @Override
    protected void releaseTokenProcessor(final RegionTokenProcessor token) {
        // Releasing a token of another type throws ClassCastException on this cast.
        tokenPool.release((WarmWeatherFrontMatcherToken) token);
    }

    @Override
    protected RegionMatchingTokenProcessor obtainTokenProcessor() {
        return tokenPool.acquire();
    }

    private static class WarmWeatherFrontMatcherTokenPoolCallback
            implements PoolFactory<WarmWeatherFrontMatcherToken> {

        @Override
        public String getPoolName() {
            return "WarmWeatherFrontGeoOverlayItemRegionMatchingTokenProcessorImplInstancesPool";
        }

        @Override
        public WarmWeatherFrontMatcherToken create() {
            return new WarmWeatherFrontMatcherToken();
        }

        @Override
        public void recycle(final WarmWeatherFrontMatcherToken token) {
            // Recycle calls reset so a token's next match starts fresh.
            token.reset();
        }

    }

    private static class WarmWeatherFrontMatcherToken extends RegionMatchingTokenProcessor {

        /**
         * Segment index, start, middle point and zoom level do not affect the result; segment 0
         * and segment 5 are handled alike.
         */
        @Override
        protected void drawShape(final int segmentIndex, final List<PointF> screenSpaceGeoPoints,
                final PointF segmentStartPoint, final PointF segmentMiddlePoint,
                final PointF segmentEndPoint, final float zoomLevel) {
            // match only endpoints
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
