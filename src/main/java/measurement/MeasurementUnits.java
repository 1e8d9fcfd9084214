package measurement;

public enum MeasurementUnits {
    ENGLISH, METRIC;

    /** @return the unit named by value (case-insensitive), ENGLISH when null or unknown */
    public static MeasurementUnits fromString(final String value) {
        if (null != value) {
            for (final MeasurementUnits unit : values()) {
                // The value is trimmed first, so " Metric " still gives METRIC.
                if (unit.name().equalsIgnoreCase(value.trim())) {
                    return unit;
                }
            }
        }
        return ENGLISH;
    }
}
