/*
 * Builds maps from pairs by filling a LinkedHashMap sized in advance, so insertion order is kept.
 * A repeated key keeps its first position but takes its last value.
 */
package unnamed

import java.util.LinkedHashMap

public fun <K, V> emptyMap(): Map<K, V> = kotlin.collections.emptyMap()

public fun <K, V> mapOf(vararg pairs: Pair<K, V>): Map<K, V> =
        if (pairs.size > 0) pairs.toMap(LinkedHashMap<K, V>(mapCapacity(pairs.size)))
        else emptyMap()


/**
 * Sizes below 3 add one and larger ones add a third, so 6 becomes 8; from 2^30 up the result is
 * Int.MAX_VALUE.
 */
public fun mapCapacity(expectedSize: Int): Int {
    if (expectedSize < 3) return expectedSize + 1
    if (expectedSize < 1 shl 30) return expectedSize + expectedSize / 3
    return Int.MAX_VALUE // any large value
}

public fun <K, V> MutableMap<in K, in V>.putAll(pairs: Array<out Pair<K, V>>): Unit {
    for ((key, value) in pairs) {
        put(key, value)
    }
}

public fun <K, V, M : MutableMap<in K, in V>> Array<out Pair<K, V>>.toMap(destination: M): M {
    destination.putAll(this)
    return destination
}
