/*
 * Supplies a long value; PollingInterval returns its interval in milliseconds.
 */
package core;

public interface TimestampSource {
    long getTimestamp();
}
