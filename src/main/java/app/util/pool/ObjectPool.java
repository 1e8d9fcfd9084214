package app.util.pool;

import java.util.ArrayDeque;

/** A bounded pool of reusable instances; instances given back beyond the capacity are dropped. */
public class ObjectPool<T> {

    private final int capacity;
    private final PoolFactory<T> factory;
    private final ArrayDeque<T> free = new ArrayDeque<T>();
    private boolean released;

    ObjectPool(final int capacity, final PoolFactory<T> factory) {
        this.capacity = capacity;
        this.factory = factory;
    }

    public synchronized T acquire() {
        final T instance = free.poll();
        return null != instance ? instance : factory.create();
    }

    public T obtain() {
        return acquire();
    }

    /** Resets the instance and keeps it for reuse. */
    public void release(final T instance) {
        if (null == instance) {
            return;
        }
        factory.recycle(instance);
        synchronized (this) {
            if (!released && free.size() < capacity) {
                free.push(instance);
            }
        }
    }

    public void returnObject(final T instance) {
        release(instance);
    }

    public void recycle(final T instance) {
        release(instance);
    }

    /** Empties the pool; later instances given back are not kept. */
    public synchronized void release() {
        free.clear();
        released = true;
    }

    public synchronized boolean isReleased() {
        return released;
    }

    @Override
    public String toString() {
        return factory.getPoolName();
    }
}
