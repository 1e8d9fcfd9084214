/*
 * Draws occluded weather fronts by alternating straight closing lines and arcs along the front's
 * segments. obtainTokenProcessor takes a token from a static pool and releaseTokenProcessor puts
 * it back. While a token is held, its appendShape extends the Path one segment at a time. Pooling
 * lets drawing passes reuse token objects instead of allocating new ones each time.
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

class OccludedWeatherFrontGeoOverlayItemDrawerImpl extends AbstractTokenizedWeatherFrontGeoOverlayItemDrawer {

    /**
     * One stateless instance serves every occluded front, and CREATOR returns it too, so
     * unparcelling never makes a second drawer.
     */
    static final GeoOverlayItemDrawer INSTANCE = new OccludedWeatherFrontGeoOverlayItemDrawerImpl();

    /**
     * Static, so the pool and its tokens are shared by every use of this drawer.
     */
    private static final ObjectPool<OccludedWeatherFrontDrawerToken> tokenPool = Pools
                    .create(24,
                            new OccludedWeatherFrontDrawerTokenPoolCallback());

    @Override
    protected void releaseTokenProcessor(final TokenProcessor token) {
        // The cast throws ClassCastException if handed a token that was not created by this
        // drawer's pool factory.
        tokenPool.release((OccludedWeatherFrontDrawerToken) token);
    }

    @Override
    protected DrawingTokenProcessor obtainTokenProcessor() {
        return tokenPool.acquire();
    }

    private static class OccludedWeatherFrontDrawerTokenPoolCallback implements
            PoolFactory<OccludedWeatherFrontDrawerToken> {

        @Override
        public String getPoolName() {
            return "OccludedWeatherFrontGeoOverlayItemDrawingTokenProcessorImplInstancesPool";
        }

        @Override
        public OccludedWeatherFrontDrawerToken create() {
            return new OccludedWeatherFrontDrawerToken();
        }

        @Override
        public void recycle(final OccludedWeatherFrontDrawerToken token) {
            // Recycle delegates to reset, so state left from one front does not carry into the
            // token's next use.
            token.reset();
        }

    }

    private static class OccludedWeatherFrontDrawerToken extends DrawingTokenProcessor {

        @Override
        protected void appendShape(final int segmentIndex, final List<PointF> screenSpaceGeoPoints,
                final PointF segmentStartPoint, final PointF segmentMiddlePoint, final PointF segmentEndPoint,
                final float zoomLevel, final Path pathHandler) {
            // Even segments (0, 2, 4) get a closing line to the segment end, and odd segments (1,
            // 3) get an arc from start to end. A four-segment front therefore draws line, arc,
            // line, arc.
            if (segmentIndex % 2 == 0) {
                appendClosingLine(pathHandler, screenSpaceGeoPoints, segmentEndPoint);
            } else {
                appendArc(pathHandler, screenSpaceGeoPoints, segmentStartPoint, segmentEndPoint,
                        zoomLevel);
            }
        }

    }

    /**
     * createFromParcel reads nothing from the parcel and returns the shared INSTANCE.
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
