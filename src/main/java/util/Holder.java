package util;

/** A mutable reference, shared by the listeners of one parser. */
public class Holder<T> {
    /**
     * Null until first set. Anonymous listener classes can write it, unlike a captured local.
     */
    public T value;
}
