package app.convert;

/**
 * Turns a value of one type into a value of another.
 *
 * @param <F> the type converted from
 * @param <T> the type converted to
 */
public interface Converter<F, T> {
    /**
     * What a null value gives is up to each implementation.
     */
    T convert(F value);
}
