/*
 * View and display measurement helpers, plus a Picasso transformation that crops images into
 * circles. Display sizes come from the application context's DisplayMetrics, getSize falls back to
 * layout params for views not yet laid out, and Size is a plain width/height pair.
 */
package app.util;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.sydania.news.App;

import com.squareup.picasso.Transformation;

public final class ViewUtils {

    private static final Size EMPTY_SIZE = new Size(0, 0);

    public static int get16by9AspectRatioHeight() {
        final boolean isPortrait = App.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Uses the width in portrait and the height in landscape. Example: 1080 px gives
        // (int)(1080 / 1.7777778) = 607.
        int displayWidth = isPortrait ? ViewUtils.getDisplayWidth() : ViewUtils.getDisplayHeight();

        int height = (int) (displayWidth / 1.7777778f);
        return height;
    }

    public static int getDisplayHeight() {
        DisplayMetrics metrics = App.getContext().getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static Point getDisplaySize(Display display) {
        Point outSize = new Point();
        display.getSize(outSize);

        return outSize;
    }

    public static int getDisplayWidth() {
        DisplayMetrics metrics = App.getContext().getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }
    
    public static Size getSize(View view) {
        if (view == null) {
            return EMPTY_SIZE;
        }


        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();

        int width;
        int height;

        // A width or height of 0 means the view is not laid out yet. Math.max with the layout
        // params keeps a fixed pixel size but ignores MATCH_PARENT (-1) and WRAP_CONTENT (-2),
        // which leave that dimension at 0.
        if (viewWidth == 0 || viewHeight == 0) {
            // View not rendered yet, lets ask size from view params

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams == null) {
                // LayoutParams are often null inside View constructor
                width = viewWidth;
                height = viewHeight;
            } else {
                width = Math.max(viewWidth, layoutParams.width);
                height = Math.max(viewHeight, layoutParams.height);
            }
        } else {
            width = viewWidth;
            height = viewHeight;
        }

        return new Size(width, height);
    }

    public static class Size {
        public final int width;
        public final int height;

        Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class CircleTransformation implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            // Crops the centred square of the shorter side; a 200x100 bitmap gives size 100 at x
            // 50, y 0.
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // Picasso expects the input to be recycled when a different bitmap is returned.
            // createBitmap may return the source itself when the crop covers it entirely, and then
            // it must not be recycled.
            if (squaredBitmap != source) {
                source.recycle();
            }

            Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap,
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            // The circle has been drawn into bitmap, so the square copy is no longer needed.
            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            // Identifies this transformation within Picasso's cache key.
            return "circle";
        }
    }
}
