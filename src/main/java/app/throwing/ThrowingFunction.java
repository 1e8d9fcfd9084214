/*
 * One-argument function returning a result, whose apply may throw any Throwable, checked ones
 * included.
 */
package app.throwing;

@FunctionalInterface
public interface ThrowingFunction<T, R> {
    R apply(T t) throws Throwable;

}
