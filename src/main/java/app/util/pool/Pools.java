/*
 * Factory for ObjectPool, whose constructor is package-private; code outside this package gets
 * pools only through create.
 */
package app.util.pool;

public final class Pools {

    private Pools() {
    }

    public static <T> ObjectPool<T> create(final int capacity, final PoolFactory<T> factory) {
        return new ObjectPool<T>(capacity, factory);
    }
}
