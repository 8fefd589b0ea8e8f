/*
 * Wraps a notebook's guid and name as a search result, passing 0 to SearchResultItem where
 * NoteSearchInfo passes 1.
 */
package app.velvitra.model

data class NotebookSearchInfo(
    private val guid: String?,
    private val name: String?,
) : SearchResultItem(0, guid, name) {

    override val title: String?
        get() = guid

    override val content: String?
        get() = name

    override fun toString() =
        "NotebookSearchInfo(guid=$guid, name=$name)"
}
