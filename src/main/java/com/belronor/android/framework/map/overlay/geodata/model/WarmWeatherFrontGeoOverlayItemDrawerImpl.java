package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.Path;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import pool.ObjectPool;
import pool.PoolFactory;
import pool.Pools;

class WarmWeatherFrontGeoOverlayItemDrawerImpl extends AbstractTokenizedWeatherFrontGeoOverlayItemDrawer {

    static final GeoOverlayItemDrawer INSTANCE = new WarmWeatherFrontGeoOverlayItemDrawerImpl();

    private static final ObjectPool<WarmWeatherFrontDrawerToken> tokenPool = Pools
                    .create(24,
                            new WarmWeatherFrontDrawerTokenPoolCallback());

    @Override
    protected void recycleToken(final TokenProcessor token) {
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
        public WarmWeatherFrontDrawerToken createToken() {
            return new WarmWeatherFrontDrawerToken();
        }

        @Override
        public void resetToken(final WarmWeatherFrontDrawerToken token) {
            token.reset();
        }

    }

    private static class WarmWeatherFrontDrawerToken extends DrawingTokenProcessor {

        @Override
        protected void drawFrontSegment(final int segnentIndex, final List<PointF> screenSpaceGeoPoints,
                final PointF segmentStartPoint, final PointF segmentMiddlePoint, final PointF segmentEndPoint,
                final float zoomLevel, final Path pathHandler) {
            appendArc(pathHandler, screenSpaceGeoPoints, segmentStartPoint, segmentEndPoint,
                    zoomLevel);
        }

    }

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
