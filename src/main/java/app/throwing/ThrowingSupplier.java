/*
 * Supplies a value from get, which may throw any Throwable, including checked exceptions.
 */
package app.throwing;

@FunctionalInterface
public interface ThrowingSupplier<T> {
    T get() throws Throwable;

}
