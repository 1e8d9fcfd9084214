package units;

public enum HeightUnit {
    /**
     * The constant names are the only spellings fromString accepts, so renaming one changes which
     * config texts match.
     */
    FEET, METER;

    /** @return the unit named by value (case-insensitive), FEET when null or unknown */
    public static HeightUnit fromString(final String value) {
        if (null != value) {
            for (final HeightUnit unit : values()) {
                if (unit.name().equalsIgnoreCase(value.trim())) {
                    return unit;
                }
            }
        }
        return FEET;
    }
}
