/*
 * Draws stationary weather fronts as alternating straight lines and arcs, colored blue and red by
 * segment parity. obtainTokenProcessor takes a token from a static pool and releaseTokenProcessor
 * puts it back. While a token is held, its appendShape and getColor handle each segment.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import app.util.pool.ObjectPool;
import app.util.pool.PoolFactory;
import app.util.pool.Pools;

class StationaryWeatherFrontGeoOverlayItemDrawerImpl extends AbstractTokenizedWeatherFrontGeoOverlayItemDrawer {

    /**
     * Stateless shared drawer, which CREATOR also returns.
     */
    static final GeoOverlayItemDrawer INSTANCE = new StationaryWeatherFrontGeoOverlayItemDrawerImpl();

    private static final ObjectPool<StationaryWeatherFrontDrawerToken> tokenPool = Pools
                    .create(24,
                            new StationaryWeatherFrontDrawerTokenPoolCallback());

    @Override
    protected void releaseTokenProcessor(final TokenProcessor token) {
        // The cast fails with ClassCastException for any token not created by this drawer's pool
        // factory.
        tokenPool.release((StationaryWeatherFrontDrawerToken) token);
    }

    @Override
    protected DrawingTokenProcessor obtainTokenProcessor() {
        return tokenPool.acquire();
    }

    private static class StationaryWeatherFrontDrawerTokenPoolCallback implements
            PoolFactory<StationaryWeatherFrontDrawerToken> {

        @Override
        public String getPoolName() {
            return "StationaryWeatherFrontGeoOverlayItemDrawingTokenProcessorImplInstancesPool";
        }

        @Override
        public StationaryWeatherFrontDrawerToken create() {
            return new StationaryWeatherFrontDrawerToken();
        }

        @Override
        public void recycle(final StationaryWeatherFrontDrawerToken token) {
            // Recycle calls reset, so a returned token carries no state into its next acquire.
            token.reset();
        }

    }

    private static class StationaryWeatherFrontDrawerToken extends DrawingTokenProcessor {

        @Override
        protected void appendShape(final int segmentIndex, final List<PointF> screenSpaceGeoPoints,
                final PointF segmentStartPoint, final PointF segmentMiddlePoint, final PointF segmentEndPoint,
                final float zoomLevel, final Path pathHandler) {
            // Even segments get a closing line to the end point. Odd segments get an arc from the
            // start to the middle point, not the end, which is why the region matcher matches odd
            // segments at their middle point.
            if (segmentIndex % 2 == 0) {
                appendClosingLine(pathHandler, screenSpaceGeoPoints, segmentEndPoint);
            } else {
                appendArc(pathHandler, screenSpaceGeoPoints, segmentStartPoint,
                        segmentMiddlePoint, zoomLevel);
            }
        }

        @Override
        protected int getColor(final Context context, final int segmentIndex) {
            // Color follows the same parity as the shape: segment 0 is a blue line, segment 1 a
            // red arc, segment 2 a blue line.
            return segmentIndex % 2 == 0 ? Color.BLUE : Color.RED;
        }

    }

    /**
     * createFromParcel reads nothing from the parcel and returns INSTANCE.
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
