package app.collections;

import java.util.List;

/**
 * Static list helpers that give null instead of throwing on a null list or a bad index.
 */
public final class ListUtils
{
    private ListUtils()
    {
    }

    /** The element at {@code index}, or null for a null list or an index out of range. */
    public static <T> T getOrNull(List<T> list, int index)
    {
        if (list == null || index < 0 || index >= list.size())
        {
            return null;
        }
        return list.get(index);
    }
}
