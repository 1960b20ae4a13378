package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List helpers: copying and index lookup.
 */
public final class ListUtils {
    private ListUtils() {
    }

    /** A new, growable copy of the collection. */
    public static <T> List<T> toMutableList(Collection<? extends T> collection) {
        return new ArrayList<>(collection);
    }

    /** Position of element in list (by equals), or -1. */
    public static <T> int indexOf(List<? extends T> list, T element) {
        return list.indexOf(element);
    }
}
