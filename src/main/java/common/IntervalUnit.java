/*
 * Interval units; toMillis multiplies the count by the unit's milliseconds, so MIN with 2 gives
 * 120000.
 */
package common;

public enum IntervalUnit {
    SEC(1000L),
    MIN(60000L);

    private final long millis;

    IntervalUnit(final long millis) {
        this.millis = millis;
    }

    public long toMillis(final int value) {
        return this.millis * value;
    }
}
