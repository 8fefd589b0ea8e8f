/*
 * Copies a pair into a triple tagged 0; in NotebookInfoMapper, 0 marks the space fallback and 1 a
 * parent pair.
 */
package app.space.search

import io.reactivex.functions.Function

internal class SpaceInfoMapper : Function<Pair<String?, String?>, Triple<String?, String?, Int>> {
    override fun apply(spaceInfo: Pair<String?, String?>): Triple<String?, String?, Int> {
        return Triple(spaceInfo.first, spaceInfo.second, 0)
    }

    companion object {
        val instance = SpaceInfoMapper()
    }
}
