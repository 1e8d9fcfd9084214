package app.util;

/** Compares ids: radar station ids of the map layers, and API keys. */
public final class RadarIdUtils {

    private RadarIdUtils() {
    }

    /** @return true when both ids are given and equal, ignoring case */
    public static boolean matches(final String id, final String other) {
        // Two nulls do not match, unlike TextUtils.equals.
        return null != id && null != other && id.equalsIgnoreCase(other);
    }
}
