/*
 * Splits partitionGuidsMap against (GUID, local ID) pairs. A partition whose value equals a pair's
 * first element adds that pair to a GUID-to-local-ID map, and every other entry is copied
 * unchanged into a second map. The two new maps replace both halves of the seed pair.
 */
package app.space.search

import android.text.TextUtils
import io.reactivex.functions.Function

internal class PartitionResolver(private val pair: Pair<Map<String?, String?>?, Map<Int?, String?>?>,
                                private val flag: Int?,
                                private val partitionGuidsMap: Map<Int?, String?>) :
    Function<List<Pair<String, String>>, Pair<Map<String?, String?>?, Map<Int?, String?>?>> {
    override fun apply(spaceGuidPairs: List<Pair<String, String>>): Pair<Map<String?, String?>?, Map<Int?, String?>?> {
        val localIdMap = hashMapOf<String?, String?>()
        val normalGuidsMap = hashMapOf<Int?, String?>()
        val putNormalGuid = MapPutAction(normalGuidsMap)
        
        // E.g. {1:"a", 2:"b"} with [("a","x")] gives ({"a":"x"}, {2:"b"}).
        partitionGuidsMap.forEach { guidEntry ->
            val (_, partitionId) = guidEntry
            var matchingPair: Pair<String, String>? = null
            for (pair in spaceGuidPairs) {
                // The first matching pair wins. A null partition value never matches, because pair
                // GUIDs are non-null, so it lands in the second map.
                if(TextUtils.equals(partitionId, pair.first)) {
                    matchingPair = pair
                    break
                }
            }
            if (matchingPair != null) {
                localIdMap[matchingPair.first] = matchingPair.second
            } else putNormalGuid(guidEntry)
        }
        return pair.copy(localIdMap, normalGuidsMap)
    }
}
