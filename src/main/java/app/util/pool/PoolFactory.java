package app.util.pool;

/** Creates and resets the instances of an {@link ObjectPool}. */
public interface PoolFactory<T> {

    String getPoolName();

    /**
     * Called whenever the pool is empty. acquire returns whatever this returns, null included.
     */
    T create();

    /** Resets an instance given back to the pool. */
    void recycle(T instance);
}
