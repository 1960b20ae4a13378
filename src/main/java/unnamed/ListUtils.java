package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * List helpers: building lists from elements or arrays, copying and index lookup.
 */
public final class ListUtils {
    private ListUtils() {
    }

    /** A fixed-size list over the given elements. */
    @SafeVarargs
    public static <T> List<T> asList(T... elements) {
        return Arrays.asList(elements);
    }

    /** A new, growable list holding the given elements. */
    @SafeVarargs
    public static <T> ArrayList<T> arrayListOf(T... elements) {
        return new ArrayList<>(Arrays.asList(elements));
    }

    /** A new list holding the array's elements. */
    public static <T> List<T> toList(T[] array) {
        return new ArrayList<>(Arrays.asList(array));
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
