package app.velvitra.model

/**
 * An immutable result row. The type code is whatever the producing search assigns.
 */
open class SearchResultItem(private val type: Int, private val title: String, private val content: String) {
    fun getType(): Int {
        return type
    }

    fun getTitle(): String {
        return title
    }

    fun getContent(): String {
        return content
    }
}
