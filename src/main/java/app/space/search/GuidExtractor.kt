/*
 * Keeps the first element of each pair, in order; an empty list yields an empty list.
 */
package app.space.search

import io.reactivex.functions.Function

internal class GuidExtractor : Function<List<Pair<String, String>>, List<String>> {
    override fun apply(pairs: List<Pair<String, String>>): List<String> {
        return pairs.map { it.first }
    }

    companion object {
        val instance = GuidExtractor()
    }
}
