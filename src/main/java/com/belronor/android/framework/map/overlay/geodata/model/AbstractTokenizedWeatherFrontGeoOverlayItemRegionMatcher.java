/*
 * Decides whether a weather-front polyline item touches a given LatLngBounds, walking the same
 * tokenized polyline as the drawer. prepareTokenProcessor loads a pooled processor with the item,
 * the bounds and the OverlayImage callback used to project the bounds to points. drawPolyline
 * tests line runs segment by segment, and subclasses test symbols through matchEndpoints. The
 * first hit sets intersected, which both isIntersected and isCancelled report, so the remaining
 * tests can stop. reset clears the flag before the processor is reused.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.map.overlay.OverlayImage;
import app.util.pool.ObjectPool;

import com.google.android.gms.maps.model.LatLngBounds;

import java.util.List;

/* package */abstract class AbstractTokenizedWeatherFrontGeoOverlayItemRegionMatcher
    extends AbstractTokenizedPolylineGeoOverlayItemRegionMatcher {

    /**
     * Resources go through setResources, which ignores them by default. The bounds stay in
     * latitude and longitude until computeBoundsRect projects them on each test.
     */
    @Override
    protected RegionTokenProcessor prepareTokenProcessor(
        @NonNull final PolylineGeoOverlayItem item,
        @NonNull final LatLngBounds bounds,
        @NonNull final OverlayImage callback,
        final int index,
        @NonNull final Context context) {

        final RegionMatchingTokenProcessor tokenProcessor = obtainTokenProcessor();
        tokenProcessor.setItem(item);
        tokenProcessor.setBounds(bounds);
        tokenProcessor.setCallback(callback);
        tokenProcessor.setIndex(index);
        tokenProcessor.setResources(context.getResources());
        return tokenProcessor;
    }

    @Override
    protected double getLineWidth(
        @NonNull final PolylineGeoOverlayItem item) {

        return item.getGeoObject().asWeatherFront().getType().getLineWidth();
    }

    @NonNull
    protected abstract RegionMatchingTokenProcessor obtainTokenProcessor();

    protected abstract static class RegionMatchingTokenProcessor
        extends BaseTokenProcessor
        implements RegionTokenProcessor {

        @Nullable
        PolylineGeoOverlayItem item;

        @Nullable
        LatLngBounds bounds;

        @Nullable
        OverlayImage callback;

        /**
         * Once true it stays true until reset, because matchEndpoints returns early when it is
         * already set.
         */
        boolean intersected;

        void setIndex(final int index) {
            // The index is not needed by default
        }

        void setResources(
            @NonNull final Resources resources) {
            // Resources are not needed by default
        }

        void setItem(
            @NonNull final PolylineGeoOverlayItem item) {

            this.item = item;
        }

        void setBounds(
            @NonNull final LatLngBounds bounds) {

            this.bounds = bounds;
        }

        void setCallback(
            @NonNull final OverlayImage callback) {

            this.callback = callback;
        }

        /**
         * Reporting a found hit as cancellation lets matchEndpoints, and any caller checking
         * isCancelled, skip further tests once the answer is known.
         */
        @Override
        public boolean isCancelled() {
            return intersected;
        }

        @Override
        public boolean isIntersected() {
            return intersected;
        }

        /**
         * Each segment is screened by bounding-box overlap, then walked in steps of at most about
         * one unit until a point falls inside the projected bounds. The walk over segments ends at
         * the first hit.
         */
        @Override
        protected void drawPolyline(
            @NonNull final List<PointF> points,
            final int index) {

            // Without bounds there is nothing to match, and intersected stays false.
            if ((null == bounds)) {
                return;
            }

            final ObjectPool<RectF> rectFPool = PoolHolder.rectFPool;
            final RectF bbox = rectFPool.obtain();
            computeBoundsRect(bbox);
            final RectF buffer = rectFPool.obtain();
            // Consecutive pairs form segments, so a list with fewer than two points tests nothing.
            for (int c = 0; c < points.size() - 1; ++c) {
                final PointF p1 = points.get(c);
                final PointF p2 = points.get(c + 1);
                computeBounds(
                    p1,
                    p2,
                    buffer);
                if (RectF.intersects(bbox, buffer)) {
                    final ObjectPool<PointF> pointFpool = PoolHolder.pointFPool;
                    final PointF ppp = pointFpool.obtain();
                    final float delta_x, delta_y;
                    {
                        final float dx_ = p2.x - p1.x;
                        final float dy_ = p2.y - p1.y;
                        final float max_ = Math.max(
                            Math.abs(dx_),
                            Math.abs(dy_));
                        // The longer axis length, truncated, sets the step count. For p1 (0,0) and
                        // p2 (10.7,4) it is 10, giving steps of (1.07,0.4) that end at p2. p1
                        // itself is not sampled, and a segment under one unit on both axes gives 0
                        // steps.
                        final int possible = (int) max_;
                        delta_x = dx_ / possible;
                        delta_y = dy_ / possible;
                        ppp.set(p1);
                        // Step along the segment until a point falls inside the region
                        for (int counter = 0; counter < possible; ++counter) {
                            ppp.set(ppp.x + delta_x, ppp.y + delta_y);
                            if (bbox.contains(
                                ppp.x,
                                ppp.y)) {
                                intersected = true;
                                break;
                            }
                        }
                    }
                    pointFpool.release(ppp);
                }
                if (intersected) {
                    break;
                }
            }
            rectFPool.release(buffer);
            rectFPool.release(bbox);
        }

        @Override
        protected double getPatternScale() {
            return item.getGeoObject().asWeatherFront().getType().getPatternScale();
        }

        /**
         * Tests a symbol as two straight edges, first outline point to end and end to last outline
         * point, each by bounding-box overlap. The second test runs only when the first missed, so
         * the result is true if either box meets the bounds.
         */
        void matchEndpoints(
            @NonNull final List<PointF> outline,
            @NonNull final PointF end) {

            if (isCancelled()) {
                return;
            }

            final ObjectPool<RectF> rectFPool = PoolHolder.rectFPool;
            final RectF bbox = rectFPool.obtain();
            final RectF buffer = rectFPool.obtain();
            try {

                computeBoundsRect(bbox);
                computeBounds(
                    outline.get(0),
                    end,
                    buffer);
                intersected = RectF.intersects(bbox, buffer);
                if (!isCancelled()) {
                    computeBounds(
                        end,
                        outline.get(outline.size() - 1),
                        buffer);
                    intersected = RectF.intersects(bbox, buffer);
                }
            } finally {
                rectFPool.release(buffer);
                rectFPool.release(bbox);
            }
        }

        /**
         * Orders the coordinates so the box has left not past right and top not below bottom,
         * whatever the segment's direction. For example, p1 (5,2) and p2 (1,8) give left 1, top 2,
         * right 5, bottom 8.
         */
        void computeBounds(
            @NonNull final PointF p1,
            @NonNull final PointF p2,
            @NonNull final RectF buffer) {

            final float top, bottom;
            if (p1.y > p2.y) {
                top = p2.y;
                bottom = p1.y;
            } else {
                top = p1.y;
                bottom = p2.y;
            }

            final float left, right;
            if (p1.x < p2.x) {
                left = p1.x;
                right = p2.x;
            } else {
                left = p2.x;
                right = p1.x;
            }

            buffer.set(
                left, top, right, bottom);
        }

        /**
         * Projects both corners through callback, taking top from the northeast y and bottom from
         * the southwest y. That keeps top above bottom when north maps to a smaller y, as on an
         * Android canvas. Pooled points are returned in the finally block.
         */
        void computeBoundsRect(
            @NonNull final RectF buffer) {

            final ObjectPool<PointF> pointFPool = PoolHolder.pointFPool;
            final PointF southWestPoint = pointFPool.obtain();
            final PointF northEastPoint = pointFPool.obtain();
            try {
                callback.setLatLngAt(
                    bounds.southwest,
                    southWestPoint);
                callback.setLatLngAt(
                    bounds.northeast,
                    northEastPoint);
                buffer.set(
                    southWestPoint.x,
                    northEastPoint.y,
                    northEastPoint.x,
                    southWestPoint.y);
            } finally {
                pointFPool.release(southWestPoint);
                pointFPool.release(northEastPoint);
            }
        }

        /**
         * Clearing intersected matters for reuse: otherwise a pooled processor would start out
         * reporting a hit and being cancelled.
         */
        void reset() {
            item = null;
            bounds = null;
            callback = null;
            intersected = false;
        }
    }
}
