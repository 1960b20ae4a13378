/*
 * Lazily splits the input into the ranges that lie between successive matches. nextMatch takes the
 * input and a search index and returns the match start and length, or null. Each range is computed
 * once, on the first hasNext or next call after the previous range was taken.
 */
package unnamed

import java.util.NoSuchElementException

private class MatchSequence(
        private val input: CharSequence,
        private val startIndex: Int,
        private val limit: Int,
        private val nextMatch: (CharSequence, Int) -> Pair<Int, Int>?
) : Sequence<IntRange> {

    override fun iterator(): Iterator<IntRange> = object : Iterator<IntRange> {
        private var nextState: Int = -1
        // -1 for unknown, 0 for done, 1 for continue
        private var nextItem: IntRange? = null
        private var currentStartIndex: Int = startIndex.coerceIn(0, input.length)
        private var nextSearchIndex: Int = currentStartIndex
        private var counter = 0

        private fun calcNext() {
            if (nextSearchIndex < 0) {
                nextState = 0
                nextItem = null
            } else {
                // With a positive limit, at most limit ranges come out: for limit 2, the second
                // call skips the search and returns the rest of the input.
                val match = if (limit > 0 && ++counter >= limit || nextSearchIndex > input.length) null else nextMatch(
                        input,
                        nextSearchIndex
                )
                if (match == null) {
                    // This is the tail from the last match's end to the end of the input; it is
                    // empty when a match ended exactly at the end.
                    nextItem = IntRange(currentStartIndex, input.lastIndex)
                    nextSearchIndex = -1
                } else {
                    nextItem =
                            currentStartIndex.until(match.first)
                    currentStartIndex = match.first + match.second
                    // After a zero-length match the search moves one position past it, so the same
                    // spot is not matched again forever.
                    nextSearchIndex = currentStartIndex + if (match.second == 0) 1 else 0
                }
                nextState = 1
            }
        }

        override fun next(): IntRange {
            if (nextState == -1) calcNext()
            if (nextState == 0) throw NoSuchElementException()
            val result = nextItem as IntRange
            nextItem = null
            nextState = -1
            return result
        }

        override fun hasNext(): Boolean {
            if (nextState == -1) calcNext()
            return nextState == 1
        }
    }
}
