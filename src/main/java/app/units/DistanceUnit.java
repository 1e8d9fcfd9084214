package app.units;

public enum DistanceUnit {
    MILES, KM, NMI;

    /** @return the unit named by value (case-insensitive), MILES when null or unknown */
    public static DistanceUnit fromString(final String value) {
        if (null != value) {
            for (final DistanceUnit unit : values()) {
                // Surrounding spaces are ignored: " km " gives KM.
                if (unit.name().equalsIgnoreCase(value.trim())) {
                    return unit;
                }
            }
        }
        // Also the result for "", "mile" or any misspelling.
        return MILES;
    }
}
