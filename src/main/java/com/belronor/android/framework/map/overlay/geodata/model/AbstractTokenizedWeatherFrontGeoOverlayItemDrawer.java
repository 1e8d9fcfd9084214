/*
 * Shared drawing logic for weather-front polylines. prepareTokenProcessor takes a processor from
 * the subclass's obtainTokenProcessor, fills it with the item, canvas, cancellation, callback,
 * scale, service locator and context, and returns it to the caller. That processor draws line runs
 * through drawPolyline and front symbols through drawShape. Each draw builds a pooled Path with a
 * pooled Paint whose width, color and effect come from the item. Subclasses finish each symbol in
 * appendShape; the shown ones call appendArc or appendClosingLine. reset clears the per-draw
 * references when a subclass pool recycles the processor.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.GeoMath;
import app.map.overlay.Cancelable;
import app.map.overlay.OverlayImage;
import app.util.pool.ObjectPool;
import app.map.core.ServiceLocator;

import java.util.List;

/* package */abstract class AbstractTokenizedWeatherFrontGeoOverlayItemDrawer
    extends AbstractTokenizedPolylineGeoOverlayItemDrawer {

    /**
     * Every per-draw value is set here before the processor is handed out. The index goes through
     * setIndex, which ignores it unless a subclass overrides it. Subclasses give the processor
     * back to their pool through releaseTokenProcessor.
     */
    @Override
    protected TokenProcessor prepareTokenProcessor(
        @NonNull final PolylineGeoOverlayItem item,
        final int index,
        @NonNull final OverlayImage callback,
        @NonNull final Cancelable cancel,
        @NonNull final Canvas canvas,
        final double scale,
        @NonNull final ServiceLocator serviceLocator,
        @NonNull final Context context) {

        final DrawingTokenProcessor tokenProcessor = obtainTokenProcessor();
        tokenProcessor.setItem(item);
        tokenProcessor.setIndex(index);
        tokenProcessor.setCallback(callback);
        tokenProcessor.setCancellation(cancel);
        tokenProcessor.setCanvas(canvas);
        tokenProcessor.setScale(scale);
        tokenProcessor.setListener(serviceLocator);
        tokenProcessor.setContext(context);
        return tokenProcessor;
    }

    /**
     * Width comes from the front's type, reached through the item's geo object viewed as a weather
     * front; the region matcher uses the same lookup.
     */
    @Override
    protected double getLineWidth(
        @NonNull final PolylineGeoOverlayItem item) {

        return item.getGeoObject().asWeatherFront().getType().getLineWidth();
    }

    /**
     * The shown subclasses take this from a pool whose recycle step calls reset, so the returned
     * processor holds no earlier draw's item, canvas or context.
     */
    @NonNull
    protected abstract DrawingTokenProcessor obtainTokenProcessor();

    /**
     * Holds the state of one draw call. The draw methods read item, context, canvas and cancel
     * without null checks, so prepareTokenProcessor must set all of them first.
     */
    protected abstract static class DrawingTokenProcessor
        extends BaseTokenProcessor {

        @Nullable
        Context context;

        @Nullable
        PolylineGeoOverlayItem item;

        @Nullable
        Cancelable cancel;

        @Nullable
        Canvas canvas;

        @Nullable
        OverlayImage callback;

        /**
         * Receives the ServiceLocator given to prepareTokenProcessor through setListener.
         */
        @Nullable
        ServiceLocator stormCellTypeLocator;

        /**
         * Multiplier applied to every point coordinate and to the stroke width; reset sets it to
         * zero.
         */
        double scale;

        void setIndex(final int index) {
            // The index is not needed by default
        }

        void setItem(
            @NonNull final PolylineGeoOverlayItem item) {

            this.item = item;
        }

        void setCallback(
            @NonNull final OverlayImage callback) {

            this.callback = callback;
        }

        void setContext(
            @NonNull final Context context) {

            this.context = context;
        }

        void setCanvas(
            @NonNull final Canvas canvas) {

            this.canvas = canvas;
        }

        void setCancellation(
            @NonNull final Cancelable cancel) {

            this.cancel = cancel;
        }

        void setListener(
            @NonNull final ServiceLocator locator) {

            this.stormCellTypeLocator = locator;
        }

        void setScale(final double scale) {
            this.scale = scale;
        }

        /**
         * Delegates to the Cancelable given for this draw, so cancel must be set before any draw
         * method runs.
         */
        @Override
        public boolean isCancelled() {
            return cancel.isCanceled();
        }

        /**
         * Strokes one run of points as a single path. Width, color and dash effect are resolved
         * through the per-index hooks on every call. Both pooled objects go back in the finally
         * block, even on an early return.
         */
        @Override
        protected void drawPolyline(
            @NonNull final List<PointF> points,
            final int index) {

            // Checking before anything is taken from the pools skips all work for a draw that is
            // already cancelled.
            if (isCancelled()) {
                return;
            }

            final ObjectPool<Paint> paintPool = PoolHolder.paintPool;
            final Paint paint = paintPool.obtain();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(Paint.Style.STROKE);
            // The width is multiplied by the same scale as the coordinates, so lines keep their
            // proportion; width 2 at scale 1.5 gives a 3 pixel stroke.
            paint.setStrokeWidth((float) (getStrokeWidth(
                context.getResources(),
                index) * scale));
            paint.setColor(getColor(
                context,
                index));
            paint.setPathEffect(getPathEffect(
                index));

            final ObjectPool<Path> pathPool = PoolHolder.pathPool;
            final Path path= pathPool.obtain();
            try {
                boolean first = true;
                // The first point starts the subpath and each later one extends it; an empty list
                // leaves the path empty.
                for (final PointF point : points) {
                    if (isCancelled()) {
                        return;
                    }
                    if (first) {
                        first = false;
                        path.moveTo((float) (point.x * scale), (float) (point.y * scale));
                    } else {
                        path.lineTo((float) (point.x * scale), (float) (point.y * scale));
                    }
                }

                // A cancel that arrives during the loop stops the draw here, so the canvas never
                // receives a partly built line.
                if (isCancelled()) {
                    return;
                }

                canvas.drawPath(
                        path,
                        paint);
            } finally {
                paintPool.release(paint);
                pathPool.release(path);
            }
        }

        @Override
        protected double getPatternScale() {
            return item.getGeoObject().asWeatherFront().getType().getPatternScale();
        }

        /**
         * Draws one front symbol. The outline points open the path, appendShape completes it with
         * the subclass's geometry, and the result is filled or stroked according to getPaintStyle.
         * Unlike drawPolyline, this method sets no path effect.
         */
        @Override
        protected void drawShape(
            final int index,
            @Nullable final List<PointF> outline,
            @NonNull final PointF start,
            @NonNull final PointF center,
            @NonNull final PointF end,
            final float radius) {

            if (isCancelled()) {
                return;
            }

            final ObjectPool<Paint> paintPool = PoolHolder.paintPool;
            final Paint paint = paintPool.obtain();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStyle(getPaintStyle(index));
            paint.setStrokeWidth((float) (getStrokeWidth(
                context.getResources(),
                index) * scale));
            paint.setColor(getColor(
                context,
                index));

            final ObjectPool<Path> pathPool = PoolHolder.pathPool;
            final Path path= pathPool.obtain();
            try {
                boolean first = true;
                // Outline points are scaled like polyline points. The path's current point ends at
                // the last outline point, where appendShape continues.
                for (final PointF point : outline) {
                    if (isCancelled()) {
                        return;
                    }
                    if (first) {
                        first = false;
                        path.moveTo((float) (point.x * scale), (float) (point.y * scale));
                    } else {
                        path.lineTo((float) (point.x * scale), (float) (point.y * scale));
                    }
                }

                if (isCancelled()) {
                    return;
                }

                appendShape(
                    index,
                    outline,
                    start,
                    center,
                    end,
                    radius,
                    path);

                canvas.drawPath(
                    path,
                    paint);
            } finally {
                paintPool.release(paint);
                pathPool.release(path);
            }
        }

        protected abstract void appendShape(
            final int index,
            @Nullable final List<PointF> outline,
            @NonNull final PointF start,
            @NonNull final PointF center,
            @NonNull final PointF end,
            final float radius,
            @NonNull final Path path);

        /**
         * Adds 100 straight segments around start, from the angle of the last outline point to the
         * angle of the first, at the given radius. Each point comes from GeoMath.computePoint into
         * a pooled buffer, which is returned in the finally block.
         */
        void appendArc(
            @NonNull final Path path,
            @NonNull final List<PointF> outline,
            @NonNull final PointF start,
            @NonNull final PointF center,
            final float radius) {

            final ObjectPool<PointF> pool = PoolHolder.pointFPool;
            final PointF buffer = pool.obtain();
            try {
                final int size = outline.size();
                final PointF last = outline.get(size - 1);
                final PointF beginning = outline.get(0);
                final double a1 = GeoMath.angle(start, last);
                final double as = GeoMath.angle(start, beginning);
                final double ae = GeoMath.angle(start, center);
                final double da1 = GeoMath.normalizeAngle(a1);
                final double das = GeoMath.normalizeAngle(as);
                final double dae = GeoMath.normalizeAngle(ae);

                // The sweep runs backwards when the third point lies within the arc
                final boolean reversed;
                // With da1 0.5 and das 1.5, a dae of 1.0 keeps the sweep forward, while a dae of
                // 2.0 makes reversed true.
                if (das > da1) {
                    reversed = dae > das || dae < da1;
                } else {
                    reversed = dae > das && dae < da1;
                }
                final int factor = reversed ? -1 : 1;

                // A negative gap wraps by a full turn: da1 1.5 and das 0.5 give -1.0, which
                // becomes 2π - 1.0, about 5.28 radians.
                double difference = das - da1;
                if (0.0 > difference) {
                    difference = 2 * Math.PI - Math.abs(difference);
                }

                // A reversed sweep covers the rest of the turn. With difference 1.0, a forward
                // step is 0.01, while a backward step is (2π - 1.0)/100. Both end at the angle of
                // the first outline point.
                final int upper = 100;
                final double step = (factor > 0 ? difference :
                        (2 * Math.PI - difference)) / upper;
                // c is incremented before it is used, so the first point lies one step past da1
                // and the hundredth at the full sweep.
                for (int c = 0; c < upper;) {
                    ++c;
                    GeoMath.computePoint(
                        start,
                        factor * (c * step) + da1,
                        radius,
                        buffer);
                    path.lineTo(
                        (float) (buffer.x * scale),
                        (float) (buffer.y * scale));
                }

                // Joins the arc to the first outline point, closing the symbol's outline.
                path.lineTo(
                    (float) (beginning.x * scale),
                    (float) (beginning.y * scale));
            } finally {
                pool.release(buffer);
            }
        }

        /**
         * The path runs from the current point to tail, then back to the first outline point, all
         * scaled.
         */
        void appendClosingLine(
            @NonNull final Path path,
            @NonNull final List<PointF> outline,
            @NonNull final PointF tail) {

            path.lineTo(
                (float) (tail.x * scale),
                (float) (tail.y * scale));
            final PointF beginning = outline.get(0);
            path.lineTo(
                (float) (beginning.x * scale),
                (float) (beginning.y * scale));
        }

        /**
         * Per-index hooks: by default the index is ignored and every line and symbol gets the
         * item's own color, width and path effect.
         */
        int getColor(
            @Nullable final Context context,
            final int index) {

            return item.resolveColor(context);
        }

        float getStrokeWidth(
            @NonNull final Resources resources,
            final int index) {

            return item.resolveStrokeWidth(resources);
        }

        /**
         * Symbols are filled unless a subclass overrides this, as the DryLine drawer does with
         * STROKE.
         */
        @NonNull
        Paint.Style getPaintStyle(
            final int index) {

            return Paint.Style.FILL;
        }

        @Nullable
        PathEffect getPathEffect(
            final int index) {

            return item.createPathEffect();
        }

        /**
         * Dropping these references lets the garbage collector reclaim the item, canvas and
         * context while the processor sits in its pool.
         */
        void reset() {
            context = null;
            item = null;
            cancel = null;
            canvas = null;
            scale = 0.0;
        }
    }
}
