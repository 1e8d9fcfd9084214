package util;

import android.graphics.Point;

import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

/** Distances on the map: points a number of metres away, screen pixels in metres. */
public final class GeoUtils {

    private static final double EARTH_RADIUS_METERS = 6371009d;

    private GeoUtils() {
    }

    /** The point that lies northMeters north and eastMeters east of the origin (negative: south/west). */
    public static LatLng offset(final LatLng origin, final double northMeters, final double eastMeters) {
        final double latitude = origin.latitude + Math.toDegrees(northMeters / EARTH_RADIUS_METERS);
        final double longitude = origin.longitude
                + Math.toDegrees(eastMeters / (EARTH_RADIUS_METERS * Math.cos(Math.toRadians(origin.latitude))));
        return new LatLng(latitude, longitude);
    }

    /** Length in metres of a horizontal run of pixels starting at the given point, as the projection shows it. */
    public static float pixelsToMeters(final int pixels, final Projection projection, final LatLng at) {
        final Point start = projection.toScreenLocation(at);
        final LatLng end = projection.fromScreenLocation(new Point(start.x + pixels, start.y));
        return (float) distance(at, end);
    }

    private static double distance(final LatLng from, final LatLng to) {
        final double dLat = Math.toRadians(to.latitude - from.latitude);
        final double dLng = Math.toRadians(to.longitude - from.longitude);
        final double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(from.latitude)) * Math.cos(Math.toRadians(to.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1d, Math.sqrt(a)));
    }
}
