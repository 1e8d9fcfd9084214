package app.functions;

import app.convert.Converter;

import java.io.Serializable;

/**
 * Function that returns {@link String#valueOf(Object)} of an object.
 *
 * @param <T> any type of object with defined {@code toString()} method.
 */
public final class ToStringFunction<T> implements Converter<T, String>, Serializable {

    /**
     * Part of the serialized form; changing it breaks reading previously serialized instances.
     */
    private static final long serialVersionUID = 7511110693171758606L;

    /**
     * One shared instance serves every type argument, since convert never depends on T.
     */
    private static final Converter<Object, String> INSTANCE = new ToStringFunction<>();

    private ToStringFunction() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Converter<T, String> getInstance() {
        return (Converter<T, String>) INSTANCE;
    }

    /**
     * Instance preserving.
     */
    private Object readResolve() {
        // Deserialization returns the shared instance instead of a new copy.
        return INSTANCE;
    }

    @Override
    public String convert(T object) {
        // A null object yields the string "null".
        return String.valueOf(object);
    }
}
