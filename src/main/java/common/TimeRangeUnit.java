/*
 * Unit of a time range; only SEC yields a start value.
 */
package common;

public enum TimeRangeUnit {
    SEC,
    UNDEFINED
}
