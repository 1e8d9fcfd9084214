/*
 * Converts between kilometers, meters, miles and nautical miles; the int forms round to the
 * nearest whole value and the float forms keep the fraction.
 */
package util;

/** Distance unit conversions. */
public final class DistanceConverter {

    private static final float KM_PER_MILE = 1.609344f;
    private static final float KM_PER_NAUTICAL_MILE = 1.852f;

    private DistanceConverter() {
    }

    public static int kilometersToMeters(final int kilometers) {
        return kilometers * 1000;
    }

    public static int milesToKilometers(final int miles) {
        // E.g. 10 miles is 16.09344 km, rounded to 16; 10 nautical miles is 18.52 km, rounded to
        // 19.
        return Math.round(miles * KM_PER_MILE);
    }

    public static int nauticalMilesToKilometers(final int nauticalMiles) {
        return Math.round(nauticalMiles * KM_PER_NAUTICAL_MILE);
    }

    public static float kmToMeters(final float kilometers) {
        return kilometers * 1000f;
    }

    public static float milesToKm(final float miles) {
        return miles * KM_PER_MILE;
    }

    public static float nmiToKm(final float nauticalMiles) {
        return nauticalMiles * KM_PER_NAUTICAL_MILE;
    }
}
