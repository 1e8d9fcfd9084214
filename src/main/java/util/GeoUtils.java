package util;

import android.graphics.Point;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

/** Distances on the map (spherical earth). */
public final class GeoUtils {

    private static final double EARTH_RADIUS_METERS = 6371009.0;

    private GeoUtils() {
    }

    /** @return the point {@code northMeters} north and {@code eastMeters} east of {@code from} */
    public static LatLng offset(final LatLng from, final double northMeters, final double eastMeters) {
        // Flat approximation for short offsets: 1000 m north adds about 0.008993° of latitude.
        final double latitude = from.latitude + Math.toDegrees(northMeters / EARTH_RADIUS_METERS);
        // A degree of longitude shrinks with cos(latitude), so at 60° the same 1000 m east adds
        // about 0.017986°.
        final double longitude = from.longitude
                + Math.toDegrees(eastMeters / (EARTH_RADIUS_METERS * Math.cos(Math.toRadians(from.latitude))));
        return new LatLng(latitude, longitude);
    }

    /** @return the ground distance that {@code pixels} screen pixels span horizontally at {@code at} */
    public static float pixelsToMeters(final int pixels, final Projection projection, final LatLng at) {
        final Point point = projection.toScreenLocation(at);
        final LatLng other = projection.fromScreenLocation(new Point(point.x + pixels, point.y));
        // The point one pixel row across can differ in latitude too when the map is rotated or
        // tilted, so both deltas count.
        final double dLng = Math.toRadians(other.longitude - at.longitude);
        final double dLat = Math.toRadians(other.latitude - at.latitude);
        // The longitude delta is scaled by the cosine of the mean latitude before it is combined
        // with the latitude delta.
        final double x = dLng * Math.cos(Math.toRadians((other.latitude + at.latitude) / 2));
        return (float) (Math.hypot(x, dLat) * EARTH_RADIUS_METERS);
    }
}
