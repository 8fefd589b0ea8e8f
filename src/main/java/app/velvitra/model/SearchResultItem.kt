/*
 * A search hit with a private type code read via getType(), plus title and content.
 */
package app.velvitra.model

open class SearchResultItem(private val type: Int, open val title: String?, open val content: String?) {
    fun getType(): Int {
        return type
    }
}
