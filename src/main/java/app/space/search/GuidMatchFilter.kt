/*
 * True when any stored GUID occurs in the incoming list; an empty list on either side gives false.
 */
package app.space.search

import io.reactivex.functions.Function

internal class GuidMatchFilter(private val flag: Int?, private val spaceGuids: List<String>) : Function<List<String>, Boolean> {
    override fun apply(partitionGuids: List<String>): Boolean {
        return spaceGuids.any{it in partitionGuids}
    }
}
