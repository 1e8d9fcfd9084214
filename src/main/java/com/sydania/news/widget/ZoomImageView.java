/*
 * Zooms and pans an image by applying a transform matrix to the view rather than changing its
 * drawable. Every touch goes through a pinch detector and a gesture detector. Pinches and double
 * taps both end in zoomBy, which clamps the scale and updates the shared matrix, and drags move
 * that matrix only while zoomed. applyZoom pushes the matrix to the view, or clears it at 1x.
 */
package com.sydania.news.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that zooms with a pinch or a double tap (1x ↔ 2x) and pans while zoomed; single and double taps are
 * reported to the {@link OnTapListener}.
 */
public class ZoomImageView extends AppCompatImageView
{
    /** Told of single and double taps on the image. */
    public interface OnTapListener
    {
        void onTapped();

        void onDoubleTapped();
    }

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix zoomMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * The current zoom, kept between 1 and MAX_SCALE by zoomBy.
     */
    private float scale = 1f;
    private OnTapListener onTapListener;

    public ZoomImageView(Context context)
    {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                if (onTapListener != null)
                {
                    onTapListener.onTapped();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                // Toggles from any zoom above 1 back to 1, and from 1 to 2: at scale 3 the factor
                // is 1/3, and at scale 1 it is 2.
                zoomBy((scale > 1f ? 1f : DOUBLE_TAP_SCALE) / scale, e.getX(), e.getY());
                if (onTapListener != null)
                {
                    onTapListener.onDoubleTapped();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                // At 1x there is nothing to pan, so the scroll is left unhandled.
                if (scale <= 1f)
                {
                    return false;
                }
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyZoom();
                return true;
            }
        });
    }

    public void setOnTapListener(OnTapListener onTapListener)
    {
        this.onTapListener = onTapListener;
    }

    public float getScale()
    {
        return scale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (scale > 1f)
        {
            // Stops a scrolling parent from taking over the gesture while the user pans a zoomed
            // image.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Always true, so the view keeps receiving the rest of each gesture.
        return true;
    }

    private void zoomBy(float factor, float focusX, float focusY)
    {
        // Clamping and then recomputing the factor keeps scale and matrix in step: at scale 3 a
        // pinch factor of 2 gives 4, so the matrix is scaled by 4/3.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = newScale / scale;
        scale = newScale;
        if (scale == 1f)
        {
            // Back at 1x the matrix is reset, which drops any leftover pan offset.
            zoomMatrix.reset();
        }
        else
        {
            zoomMatrix.postScale(factor, factor, focusX, focusY);
        }
        applyZoom();
    }

    private void applyZoom()
    {
        setAnimationMatrix(scale == 1f ? null : zoomMatrix);
    }
}
