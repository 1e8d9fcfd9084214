/*
 * Wraps a non-null Collection and answers the query side of the Collection interface by forwarding
 * to it. Every forwarding call goes through getDelegate(), and the mutating and iterating methods
 * are left to concrete subclasses.
 */
package collection;

import java.io.Serializable;
import java.util.Collection;
import java.util.Objects;

public abstract class DelegatingCollection<E> implements Collection<E>, Serializable
{
    private static final long serialVersionUID = 6249888059822088500L;

    private Collection<E> delegate;

    /**
     * Rejects null with a NullPointerException, so every forwarding method can call the delegate
     * without a check. The given collection is stored as is, not copied, so later changes to it
     * show through.
     */
    protected DelegatingCollection(Collection<E> collection)
    {
        Objects.requireNonNull(collection, "Collection must not be null.");

        delegate = collection;
    }

    /**
     * All forwarding methods read the delegate through this method rather than the field, so a
     * subclass that overrides it redirects every query at once.
     */
    protected Collection<E> getDelegate()
    {
        return delegate;
    }

    @Override
    public boolean contains(Object object)
    {
        return getDelegate().contains(object);
    }

    @Override
    public boolean containsAll(Collection<?> collection)
    {
        return getDelegate().containsAll(collection);
    }

    @Override
    public boolean isEmpty()
    {
        return getDelegate().isEmpty();
    }

    @Override
    public int size()
    {
        return getDelegate().size();
    }

    @Override
    public Object[] toArray()
    {
        return getDelegate().toArray();
    }

    @Override
    public String toString()
    {
        return getDelegate().toString();
    }

    @Override
    public <T> T[] toArray(T[] array)
    {
        return getDelegate().toArray(array);
    }
}
