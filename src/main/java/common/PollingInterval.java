package common;

import core.TimestampSource;

/** How often the data of a layer/overlay is polled. */
public class PollingInterval implements TimestampSource {

    private final IntervalUnit unit;
    private final int value;

    public PollingInterval(final IntervalUnit unit, final int value) {
        this.unit = unit;
        this.value = value;
    }

    /** @return the interval in milliseconds */
    @Override
    public long getTimestamp() {
        // Returns a duration, not a point in time: (SEC, 30) gives 30000.
        return this.unit.toMillis(this.value);
    }
}
