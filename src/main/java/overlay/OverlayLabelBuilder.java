/*
 * Draws a text label with a unit suffix into a bitmap and places that bitmap on a Google map as a
 * ground overlay. Callers set the map, the bitmap with its text, the context with its paint, the
 * position and optional offsets in any order, then call build. Build checks the required parts and
 * shifts the position by the offsets through GeoUtils. It sizes the overlay from the bitmap's
 * pixel size at the current projection, clears and paints the bitmap, and adds it to the map with
 * the given z-index and visibility.
 */
package overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;

import app.map.core.ServiceLocator;

import app.units.UnitSetting;

import util.GeoUtils;
import util.TextFormatter;

class OverlayLabelBuilder {
    private GoogleMap map = null;
    private Bitmap labelBitmap = null;
    private String text = null;
    private LatLng position = null;
    private int offsetY = 0;
    private int offsetX = 0;
    private Paint paint;
    private Context context;

    /**
     * Draws a black rounded box centred in the bitmap with white text inside; textWidth and
     * textHeight are the horizontal and vertical margins, not text sizes. For a 100x40 bitmap,
     * text size 26 and a label measuring 40 px, the margins are (100-40)/2 = 30 and
     * (int)((40-26-5)/2) = 4. The box then runs from (30,4) to (70,36) and the baseline sits at
     * 40-4-5 = 31. The passed paint is left white afterwards.
     */
    private void drawLabelBox(Canvas canvas, String text, int width, int height, UnitSetting units) {
        String labelText = text + TextFormatter.unitSuffix(context.getResources(), units);
        int textWidth = (int) ((width - paint.measureText(labelText)) / 2);
        int textHeight = (int) ((height - paint.getTextSize() - 5) / 2);
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(new RectF(textWidth, textHeight, width - textWidth, height - textHeight),
                10, 10, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(labelText, textWidth, height - textHeight - 5, paint);
    }

    public GroundOverlay build(ServiceLocator serviceLocator, float zIndex, boolean visible) {
        // Text and offsets are not checked; offsets default to 0, which leaves the label at
        // position itself.
        if (map == null || labelBitmap == null || position == null || context == null || paint == null) {
            throw new IllegalStateException("One of build parameters are incorrect (instances can't be null)");
        }
        // GeoUtils.offset receives the stored offsetY before offsetX; offset(x, y) stores its x in
        // offsetX and its y in offsetY.
        LatLng center = GeoUtils.offset(new LatLng(position.latitude, position.longitude), offsetY, offsetX);
        // Ground overlay width and height are in meters in the Maps API, so the label's ground
        // size is fixed from the projection at build time.
        float width = GeoUtils.pixelsToMeters(labelBitmap.getWidth(), map.getProjection(), center);
        float height = GeoUtils.pixelsToMeters(labelBitmap.getHeight(), map.getProjection(), center);
        Canvas canvas = new Canvas(labelBitmap);
        // Clears the bitmap to transparent (color 0) so nothing drawn into it earlier shows
        // through.
        labelBitmap.eraseColor(0);
        drawLabelBox(canvas, text, labelBitmap.getWidth(), labelBitmap.getHeight(), serviceLocator.get(UnitSetting.class));
        // Anchor 0.5, 0.5 centres the image on the shifted point; the overlay stays on the map
        // until the caller removes the returned object.
        return map.addGroundOverlay(new GroundOverlayOptions()
                .position(center, width, height)
                .anchor(0.5f, 0.5f)
                .zIndex(zIndex)
                .visible(visible)
                .image(BitmapDescriptorFactory.fromBitmap(labelBitmap)));
    }

    /**
     * The text is kept with the bitmap it will be drawn into.
     */
    public OverlayLabelBuilder bitmap(Bitmap bitmap, String text) {
        this.labelBitmap = bitmap;
        this.text = text;
        return this;
    }

    public OverlayLabelBuilder map(GoogleMap map) {
        this.map = map;
        return this;
    }

    public OverlayLabelBuilder offset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
        return this;
    }

    public OverlayLabelBuilder context(Context context, Paint paint) {
        this.paint = paint;
        this.context = context;
        return this;
    }

    public OverlayLabelBuilder position(LatLng position) {
        this.position = position;
        return this;
    }
}
