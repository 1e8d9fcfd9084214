package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks a projected polyline: first the whole line, then one symbol per step (line width times pattern scale),
 * with a gap of one step between symbols. Each symbol gets the part of the line it covers (outline), the
 * middle of that part's chord (start), the points one half chord off the line on either side (center: right
 * side, end: left side, the side the symbols point to) and the half chord (radius).
 */
abstract class BaseTokenProcessor implements TokenProcessor {

    @Override
    public abstract boolean isCancelled();

    protected abstract void drawPolyline(List<PointF> points, int index);

    protected abstract double getPatternScale();

    /**
     * The default draws nothing, so a subclass that only needs the line can leave it out.
     */
    protected void drawShape(final int index, final List<PointF> outline, final PointF start, final PointF center,
            final PointF end, final float radius) {
    }

    /**
     * Worked example: a COLD front has line width 3 and pattern scale 6, so the step is 18 px.
     * Symbols then cover 9..27, 45..63 and so on: half a step in from the start, then one symbol
     * and one gap of a step each. A 30 px line gets one symbol, because 45 + 18 > 30.
     */
    final void process(final List<PointF> points, final double lineWidth) {
        // The line is drawn first, even when no symbol follows (cancelled, fewer than two points,
        // or no step).
        drawPolyline(points, 0);
        final double step = lineWidth * getPatternScale();
        // A step of 0 would never advance the loop below, so a non-positive step ends the walk
        // here.
        if (isCancelled() || points.size() < 2 || step <= 0) {
            return;
        }
        // lengths[i] is the path length from the first point to point i; lengths[0] stays 0.
        final double[] lengths = new double[points.size()];
        for (int i = 1; i < points.size(); i++) {
            lengths[i] = lengths[i - 1] + distance(points.get(i - 1), points.get(i));
        }
        final double total = lengths[lengths.length - 1];
        int index = 0;
        // A symbol is made only when its whole step fits before the end of the line. Cancellation
        // is checked before each symbol.
        for (double from = step / 2; from + step <= total && !isCancelled(); from += 2 * step) {
            final List<PointF> outline = new ArrayList<PointF>();
            outline.add(pointAt(points, lengths, from));
            // Corners strictly inside the step keep the outline on the bends of the line. Its two
            // ends are already covered by the interpolated points.
            for (int i = 0; i < points.size(); i++) {
                if (lengths[i] > from && lengths[i] < from + step) {
                    outline.add(points.get(i));
                }
            }
            final PointF last = pointAt(points, lengths, from + step);
            outline.add(last);
            final PointF first = outline.get(0);
            final PointF middle = new PointF((first.x + last.x) / 2, (first.y + last.y) / 2);
            final float radius = (float) (distance(first, last) / 2);
            // Example: a chord from (0,0) to (10,0) gives middle (5,0), dx 5, dy 0, left (5,-5),
            // right (5,5) and radius 5.
            final float dx = (last.x - first.x) / 2;
            final float dy = (last.y - first.y) / 2;
            final PointF left = new PointF(middle.x + dy, middle.y - dx);
            final PointF right = new PointF(middle.x - dy, middle.y + dx);
            // The right point is passed as center and the left point as end, in that order.
            drawShape(index++, outline, middle, right, left, radius);
        }
    }

    private static double distance(final PointF a, final PointF b) {
        return Math.hypot(b.x - a.x, b.y - a.y);
    }

    /**
     * Interpolates on the first segment whose end reaches `at`. A zero-length segment yields its
     * start point. Past the end, a new copy of the last point is returned.
     */
    private static PointF pointAt(final List<PointF> points, final double[] lengths, final double at) {
        for (int i = 1; i < points.size(); i++) {
            if (lengths[i] >= at) {
                final double part = lengths[i] == lengths[i - 1] ? 0 : (at - lengths[i - 1]) / (lengths[i] - lengths[i - 1]);
                final PointF a = points.get(i - 1);
                final PointF b = points.get(i);
                return new PointF((float) (a.x + (b.x - a.x) * part), (float) (a.y + (b.y - a.y) * part));
            }
        }
        return new PointF(points.get(points.size() - 1).x, points.get(points.size() - 1).y);
    }
}
