package units;

public enum TemperatureUnit {
    /**
     * The constant names are the accepted texts, so only "F" or "C" match, in either case.
     */
    F, C;

    /** @return the unit named by value (case-insensitive), F when null or unknown */
    public static TemperatureUnit fromString(final String value) {
        if (null != value) {
            for (final TemperatureUnit unit : values()) {
                if (unit.name().equalsIgnoreCase(value.trim())) {
                    return unit;
                }
            }
        }
        return F;
    }
}
