/*
 * Ignores its input and returns the pair captured at construction, tagged 1 as the third element.
 */
package app.space.search

import io.reactivex.functions.Function

internal class PairInfoMapper(private val parentInfo: Pair<String?, String?>) : Function<Pair<String?, String?>, Triple<String?, String?, Int>> {
    override fun apply(ignoredInput: Pair<String?, String?>): Triple<String?, String?, Int> {
        return Triple(parentInfo.first, parentInfo.second, 1)
    }
}
