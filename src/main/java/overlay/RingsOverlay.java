/*
 * Draws two range rings of 20 and 50 distance units around the current location on a Google map,
 * each with a text label. addToMap converts both distances to meters for the chosen unit, redraws
 * the circles, and at zoom above 7 redraws the labels through OverlayLabelBuilder. The visibility
 * and z-index setters then update whichever map objects exist, and removeFromMap removes and
 * forgets all of them. Every instance shares one static Paint for label drawing.
 */
package overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;

import app.map.core.ServiceLocator;

import app.units.DistanceUnit;

import util.DistanceConverter;

class RingsOverlay extends AbstractOverlay {
    /**
     * Ring radii in meters, set in addToMap and read by both update methods.
     */
    private int innerRadius, outerRadius;
    /**
     * Shared by every instance; OverlayLabelBuilder sets its color while drawing, so the color
     * changes from one label to the next.
     */
    private static final Paint paint = new Paint();
    /**
     * Map objects owned by this overlay; null until added and null again after removeFromMap.
     */
    private GroundOverlay label20Overlay = null;
    private GroundOverlay label50Overlay = null;
    private Circle innerCircle = null;
    private Circle outerCircle = null;

    static {
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3);
        // Text size 26 is in pixels; with the 40 px label bitmaps it gives (int)((40-26-5)/2) = 4
        // px of margin above and below the label box.
        paint.setTextSize(26);
    }

    private void updateCircles(GoogleMap map, LatLng currentLocation, float lboZIndex, boolean isLboVisible) {
        // Previous circles are removed first so repeated addToMap calls do not stack rings on the
        // map.
        if (innerCircle != null) {
            innerCircle.remove();
        }
        if (outerCircle != null) {
            outerCircle.remove();
        }
        innerCircle = map.addCircle(circleOptions(currentLocation, innerRadius, lboZIndex, isLboVisible));
        outerCircle = map.addCircle(circleOptions(currentLocation, outerRadius, lboZIndex, isLboVisible));
    }

    private void updateLabels(Context context, GoogleMap googleMap, LatLng currentLocation, ServiceLocator serviceLocator,
                              float lboZIndex, boolean isLboVisible) {
        // Removes the labels from the last call before any new ones are made.
        if (label20Overlay != null) {
            label20Overlay.remove();
            label50Overlay.remove();
        }
        // Labels appear only when camera zoom is above 7; at 7 or below the old labels are removed
        // and none replace them.
        if (googleMap.getCameraPosition().zoom > 7) {
            final int width = 100;
            final int height = 40;
            // Each label gets its own 100x40 bitmap, because the builder draws into it and hands
            // it to its ground overlay.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The y offset is the negated ring radius, so each label is placed from the location
            // by its own ring's radius through GeoUtils.offset.
            label20Overlay = new OverlayLabelBuilder().bitmap(bitmap, "20")
                    .map(googleMap).offset(0, -innerRadius).position(currentLocation)
                    .context(context, paint).build(serviceLocator, lboZIndex, isLboVisible);
            label50Overlay = new OverlayLabelBuilder().bitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), "50")
                    .map(googleMap).offset(0, -outerRadius).position(currentLocation)
                    .context(context, paint).build(serviceLocator, lboZIndex, isLboVisible);
        }
    }

    private CircleOptions circleOptions(LatLng currentLocation, int radius, float zIndex, boolean isVisible) {
        // Circle radius is in meters in the Maps API; rings get a black 3 px stroke and no fill
        // color is set.
        return new CircleOptions().center(currentLocation)
                .radius(radius)
                .strokeColor(Color.BLACK)
                .strokeWidth(3)
                .zIndex(zIndex)
                .visible(isVisible);
    }

    /**
     * Reads the value passed as meters as a count of distanceUnit and returns meters. Miles and
     * nautical miles go through kilometers, and any other unit treats the value as kilometers. The
     * float result is truncated to int in addToMap.
     */
    private float convertDistance(DistanceUnit distanceUnit, float meters) {
        switch (distanceUnit) {
            case MILES:
                return DistanceConverter.kmToMeters(DistanceConverter.milesToKm(meters));
            case NMI:
                return DistanceConverter.kmToMeters(DistanceConverter.nmiToKm(meters));
            default:
                return DistanceConverter.kmToMeters(meters);
        }
    }

    @Override
    public void setLboVisible(boolean lboVisibility) {
        super.setLboVisible(lboVisibility);
        // The null checks let this run before addToMap or after removeFromMap without effect.
        if (innerCircle != null) {
            innerCircle.setVisible(lboVisibility);
        }
        if (outerCircle != null) {
            outerCircle.setVisible(lboVisibility);
        }
        if (label20Overlay != null) {
            label20Overlay.setVisible(lboVisibility);
        }
        if (label50Overlay != null) {
            label50Overlay.setVisible(lboVisibility);
        }
    }

    @Override
    public void addToMap(Context context, DistanceUnit distanceUnit, GoogleMap googleMap, LatLng currentLocation,
                         ServiceLocator serviceLocator, float lboZIndex, boolean isLboVisible) {
        super.addToMap(context, distanceUnit, googleMap, currentLocation, serviceLocator, lboZIndex, isLboVisible);
        // Setup distances
        innerRadius = (int) convertDistance(distanceUnit, 20f);
        // Both radii are set before drawing because updateCircles and updateLabels read them.
        outerRadius = (int) convertDistance(distanceUnit, 50f);
        // Add circles
        updateCircles(googleMap, currentLocation, lboZIndex, isLboVisible);
        // Add labels
        updateLabels(context, googleMap, currentLocation, serviceLocator, lboZIndex, isLboVisible);
    }

    @Override
    public void removeFromMap() {
        super.removeFromMap();
        // Fields are nulled after removal so the setters become no-ops and a later addToMap starts
        // from empty.
        if (innerCircle != null) {
            innerCircle.remove();
            innerCircle = null;
        }
        if (outerCircle != null) {
            outerCircle.remove();
            outerCircle = null;
        }
        if (label20Overlay != null) {
            label20Overlay.remove();
            label20Overlay = null;
        }
        if (label50Overlay != null) {
            label50Overlay.remove();
            label50Overlay = null;
        }
    }

    @Override
    public void setLboZIndex(float lboZIndex) {
        super.setLboZIndex(lboZIndex);
        // One z-index is applied to rings and labels alike, so they stay in the same layer.
        if (innerCircle != null) {
            innerCircle.setZIndex(lboZIndex);
        }
        if (outerCircle != null) {
            outerCircle.setZIndex(lboZIndex);
        }
        if (label20Overlay != null) {
            label20Overlay.setZIndex(lboZIndex);
        }
        if (label50Overlay != null) {
            label50Overlay.setZIndex(lboZIndex);
        }
    }
}
