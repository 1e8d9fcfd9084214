package app.compat;

/**
 * Has no side effects, so it may be called any number of times.
 */
public class NoOpHelper {
    public static void init() {
        // No operation
    }
}
