/*
 * Copies a collection's elements into an object array: either a fresh array, or the caller's array
 * when it is large enough. Both functions walk the iterator instead of trusting size, so the array
 * grows if more elements appear and is trimmed if fewer do.
 */
package unnamed

private val empty = arrayOfNulls<Any>(0)

fun  Collection<*>.toArray(): Array<Any?> {
    val size = size
    // Empty input returns the single shared zero-length array, so every empty result is the same
    // instance.
    if (size == 0) return empty

    val iterator = this.iterator()
    if (!iterator.hasNext()) return empty

    var result = arrayOfNulls<Any>(size)
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            // Check if the collection got larger than the array size. If so,
            // we need to grow the array (we are risking a second growth here,
            // but it's exceptional enough that we don't care).
            if (!iterator.hasNext()) {
                return result
            } else {
                // grow the size like ArrayList
                val capacity = ((i * 3) + 1).ushr(1)
                val newLength = when {
                    capacity > i -> capacity
                    // This branch is reached when i * 3 overflowed and the growth no longer
                    // exceeds i, so the length jumps straight to Int.MAX_VALUE - 2.
                    i < Int.MAX_VALUE - 2 -> Int.MAX_VALUE - 2
                    else -> throw OutOfMemoryError()
                }
                result = java.util.Arrays.copyOf(result, newLength)
            }
        } else if (!iterator.hasNext()) {
            return java.util.Arrays.copyOf(result, i)
        }
    }

}


public fun Collection<*>.toTypedArray(array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()
    val size = size
    if (size == 0) {
        if (array.isNotEmpty()) {
            array[0] = null
        }
        return array
    }

    val iterator = this.iterator()
    if (!iterator.hasNext()) {
        if (array.isNotEmpty()) {
            array[0] = null
        }
        return array
    }

    @Suppress("UNCHECKED_CAST")
    var result = if (size <= array.size) {
        array
    } else {
        java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    }

    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) {
                return result
            } else {
                // grow the size like ArrayList
                val capacity = ((i * 3) + 1).ushr(1)
                val newLength = when {
                    capacity > i -> capacity
                    i < Int.MAX_VALUE - 2 -> Int.MAX_VALUE - 2
                    else -> throw OutOfMemoryError()
                }
                result = java.util.Arrays.copyOf(result, newLength)
            }
        } else if (!iterator.hasNext()) {
            // Only a reused caller array gets a terminator: 3 elements in an array of 5 set index
            // 3 to null and leave index 4 untouched.
            if (result === array) {
                result[i] = null // null terminator
                return result
            } else {
                return java.util.Arrays.copyOf(result, i)
            }
        }
    }
}
