/*
 * Consumer of one value whose accept may throw any Throwable, including checked exceptions.
 */
package app.throwing;

@FunctionalInterface
public interface ThrowingConsumer<T> {
    void accept(T t) throws Throwable;

}
