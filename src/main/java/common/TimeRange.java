package common;

/** Time span of a layer's data, counted back from now. */
public class TimeRange {

    private TimeRangeUnit unit;
    private final int value;

    public TimeRange(final TimeRangeUnit unit, final int value) {
        this.unit = unit;
        this.value = value;
    }

    public TimeRangeUnit getUnit() {
        return this.unit;
    }

    public void setUnit(final TimeRangeUnit unit) {
        this.unit = unit;
    }

    public int getValue() {
        return this.value;
    }

    /** @return the span in seconds, or -1 when the unit is not set */
    public long getStart() {
        // Only SEC yields a span, e.g. (SEC, 3600) gives 3600. UNDEFINED or a null unit gives -1,
        // so check for -1 first.
        return TimeRangeUnit.SEC == this.unit ? this.value : -1;
    }
}
