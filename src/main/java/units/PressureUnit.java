package units;

public enum PressureUnit {
    INCHES, MILLIBARS;

    /** @return the unit named by value (case-insensitive), INCHES when null or unknown */
    public static PressureUnit fromString(final String value) {
        if (null != value) {
            for (final PressureUnit unit : values()) {
                // Blanks around the text are ignored, so " Millibars " matches. Empty text falls
                // through to INCHES.
                if (unit.name().equalsIgnoreCase(value.trim())) {
                    return unit;
                }
            }
        }
        return INCHES;
    }
}
