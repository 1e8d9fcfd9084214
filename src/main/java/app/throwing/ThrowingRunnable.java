/*
 * Action with no arguments or result, whose run may throw any Throwable, including checked
 * exceptions.
 */
package app.throwing;

@FunctionalInterface
public interface ThrowingRunnable {
    void run() throws Throwable;
}
