package collections;

import java.util.HashMap;
import java.util.Locale;

/** A map whose String keys are looked up ignoring case (e.g. section titles named by push categories). */
public class LookupMap<K, V> extends HashMap<K, V>
{
    @SuppressWarnings("unchecked")
    private static <K> K normalise(Object key)
    {
        // String keys are stored and looked up lower-cased in the root locale, so "Title" and
        // "title" are one entry. Other keys are left unchanged.
        return (K) (key instanceof String ? ((String) key).toLowerCase(Locale.ROOT) : key);
    }

    @Override
    public V put(K key, V value)
    {
        return super.put(LookupMap.<K>normalise(key), value);
    }

    @Override
    public V get(Object key)
    {
        return super.get(normalise(key));
    }

    @Override
    public boolean containsKey(Object key)
    {
        return super.containsKey(normalise(key));
    }
}
