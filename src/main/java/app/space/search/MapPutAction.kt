/*
 * Copies an entry into the wrapped map, replacing any value under that key.
 */
package app.space.search

internal class MapPutAction(private val normalGuidsMap: HashMap<Int?, String?>) : (Map.Entry<Int?, String?>) -> Unit {
    override fun invoke(entry: Map.Entry<Int?, String?>) {
        normalGuidsMap[entry.key] = entry.value
    }
}
