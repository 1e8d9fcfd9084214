/*
 * Draws warm weather fronts as a chain of arcs, one per segment. Unlike the occluded and
 * stationary drawers, there is no alternation by segment parity. obtainTokenProcessor takes a
 * token from a static pool and releaseTokenProcessor returns it, so drawing reuses token objects
 * across passes.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.Path;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import app.util.pool.ObjectPool;
import app.util.pool.PoolFactory;
import app.util.pool.Pools;

class WarmWeatherFrontGeoOverlayItemDrawerImpl extends AbstractTokenizedWeatherFrontGeoOverlayItemDrawer {

    /**
     * Stateless shared drawer, which CREATOR also returns.
     */
    static final GeoOverlayItemDrawer INSTANCE = new WarmWeatherFrontGeoOverlayItemDrawerImpl();

    /**
     * Static pool shared by every use of this drawer. Its token type is distinct from the warm
     * region matcher's.
     */
    private static final ObjectPool<WarmWeatherFrontDrawerToken> tokenPool = Pools
                    .create(24,
                            new WarmWeatherFrontDrawerTokenPoolCallback());

    @Override
    protected void releaseTokenProcessor(final TokenProcessor token) {
        // The cast throws ClassCastException for any token not produced by this drawer's pool
        // factory.
        tokenPool.release((WarmWeatherFrontDrawerToken) token);
    }

    @Override
    protected DrawingTokenProcessor obtainTokenProcessor() {
        return tokenPool.acquire();
    }

    private static class WarmWeatherFrontDrawerTokenPoolCallback implements
            PoolFactory<WarmWeatherFrontDrawerToken> {

        @Override
        public String getPoolName() {
            return "WarmWeatherFrontGeoOverlayItemDrawingTokenProcessorImplInstancesPool";
        }

        @Override
        public WarmWeatherFrontDrawerToken create() {
            return new WarmWeatherFrontDrawerToken();
        }

        @Override
        public void recycle(final WarmWeatherFrontDrawerToken token) {
            // Recycle calls reset, so a reused token starts without the previous front's state.
            token.reset();
        }

    }

    private static class WarmWeatherFrontDrawerToken extends DrawingTokenProcessor {

        /**
         * Every segment, whatever its index, becomes an arc from start point to end point.
         * zoomLevel is passed through to appendArc.
         */
        @Override
        protected void appendShape(final int segnentIndex, final List<PointF> screenSpaceGeoPoints,
                final PointF segmentStartPoint, final PointF segmentMiddlePoint, final PointF segmentEndPoint,
                final float zoomLevel, final Path pathHandler) {
            appendArc(pathHandler, screenSpaceGeoPoints, segmentStartPoint, segmentEndPoint,
                    zoomLevel);
        }

    }

    /**
     * Reads nothing from the parcel and hands back INSTANCE.
     */
    public static final Parcelable.Creator<GeoOverlayItemDrawer> CREATOR = new Parcelable.Creator<GeoOverlayItemDrawer>() {

        @Override
        public GeoOverlayItemDrawer createFromParcel(final Parcel source) {
            return INSTANCE;
        }

        @Override
        public GeoOverlayItemDrawer[] newArray(final int size) {
            return new GeoOverlayItemDrawer[size];
        }
    };
}
