package app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class GeoMath {

    private GeoMath() {
    }

    /** @return the SHA-1 hex digest of value (the app id made of the installation id) */
    public static String toHash(final String value) {
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-1").digest(value.getBytes(StandardCharsets.UTF_8));
            final StringBuilder hex = new StringBuilder(digest.length * 2);
            for (final byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (final NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** @return the angle (radians, -PI..PI) of the line from {@code from} to {@code to} on screen */
    public static double angle(final android.graphics.PointF from, final android.graphics.PointF to) {
        return Math.atan2(to.y - from.y, to.x - from.x);
    }

    /** @return the angle moved into 0..2 PI */
    public static double normalizeAngle(final double angle) {
        final double full = 2 * Math.PI;
        final double result = angle % full;
        return result < 0 ? result + full : result;
    }

    /** Sets {@code result} to the point at {@code radius} from {@code center} in the direction {@code angle}. */
    public static void computePoint(final android.graphics.PointF center, final double angle, final float radius,
            final android.graphics.PointF result) {
        result.set((float) (center.x + radius * Math.cos(angle)), (float) (center.y + radius * Math.sin(angle)));
    }
}
