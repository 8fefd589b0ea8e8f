/*
 * Takes the count from the pair's first element; anything other than an Int fails the cast.
 */
package app.space.search

import io.reactivex.functions.Function

internal class NoteCountMapper : Function<Pair<*, *>, Int> {
    override fun apply(result: Pair<*, *>): Int {
        return result.first as Int
    }

    companion object {
        val instance = NoteCountMapper()
    }
}
