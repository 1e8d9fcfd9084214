package units;

public enum WindUnit {
    MPH, KPH;

    /** @return the unit named by value (case-insensitive), MPH when null or unknown */
    public static WindUnit fromString(final String value) {
        if (null != value) {
            for (final WindUnit unit : values()) {
                // The value is trimmed first, so " kph " matches KPH. Empty text gives MPH.
                if (unit.name().equalsIgnoreCase(value.trim())) {
                    return unit;
                }
            }
        }
        return MPH;
    }
}
