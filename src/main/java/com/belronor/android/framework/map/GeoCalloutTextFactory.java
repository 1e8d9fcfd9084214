/*
 * Builds the callout for tapped geo items. createOverlay turns each item into a text line, made of
 * its type's callout title plus "(lat, lon)" for point objects, and passes the lines to
 * TextContentView. The view measures its height from the line count and draws the lines top to
 * bottom with the same spacing. isLoaded and isEnabled both return true, and saveState stores the
 * lines in the bundle.
 */
package com.belronor.android.framework.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;

import com.belronor.android.framework.map.overlay.geodata.GeoCalloutContentView;
import com.belronor.android.framework.map.overlay.geodata.model.GeoObject;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.geodata.model.SinglePointGeoObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.map.core.ServiceLocator;
import app.map.overlay.MapOverlayHost;
import app.mapapi.GeoOverlayFactory;

/** Callout body of tapped geo items: one line per item, its kind and (for point items) its position. */
public class GeoCalloutTextFactory implements GeoOverlayFactory {

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public GeoCalloutContentView createOverlay(final Context context, final ServiceLocator serviceLocator,
                                               final List<GeoOverlayItem> items, final Object loadedData,
                                               final Bundle savedState, final MapOverlayHost overlayHost) {
        // One line per item, in input order. An empty list gives a view with no lines, whose
        // height is just the padding.
        final List<String> lines = new ArrayList<>(items.size());
        for (final GeoOverlayItem item : items) {
            final GeoObject geoObject = item.getGeoObject();
            // The title is turned into a String so that coordinates can be appended to it.
            String line = geoObject.getGeoDataType().getCalloutTitle(context, null).toString();
            if (geoObject instanceof SinglePointGeoObject) {
                final com.google.android.gms.maps.model.LatLng position = ((SinglePointGeoObject) geoObject).getPosition();
                // Locale.US keeps a dot as the decimal separator on every device. With two
                // decimals, 40.7128 and -74.006 become " (40.71, -74.01)".
                line += String.format(Locale.US, " (%.2f, %.2f)", position.latitude, position.longitude);
            }
            lines.add(line);
        }
        return new TextContentView(context, lines);
    }

    static final class TextContentView extends GeoCalloutContentView {
        private final List<String> lines;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int padding;

        TextContentView(final Context context, final List<String> lines) {
            super(context);
            this.lines = lines;
            paint.setColor(Color.BLACK);
            // 14sp text and 8dp padding are converted to pixels with the current display metrics,
            // so they scale with the font size setting and the screen density.
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
            padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        }

        List<String> getLines() {
            return lines;
        }

        @Override
        protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
            // The height is the padding twice plus one font spacing per line. Example: 3 lines,
            // 20px spacing and 16px padding give 32 + 60 = 92. The width is whatever
            // getDefaultSize allows under the parent's spec.
            final int height = 2 * padding + Math.round(lines.size() * paint.getFontSpacing());
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
        }

        @Override
        protected void onDraw(final Canvas canvas) {
            // ascent is negative, so subtracting it places the first baseline below the top
            // padding. Each later line moves down one font spacing, which matches the height from
            // onMeasure.
            float y = padding - paint.ascent();
            for (final String line : lines) {
                canvas.drawText(line, padding, y, paint);
                y += paint.getFontSpacing();
            }
        }

        @Override
        public void saveState(final Bundle state) {
            // Copies the lines into a new list and stores it under "callout_lines".
            state.putStringArrayList("callout_lines", new ArrayList<>(lines));
        }
    }
}
