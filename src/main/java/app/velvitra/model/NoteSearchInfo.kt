/*
 * Wraps a note's guid and name as a search result, passing 1 to SearchResultItem where
 * NotebookSearchInfo passes 0.
 */
package app.velvitra.model

data class NoteSearchInfo(
    private val guid: String?,
    private val name: String?,
) : SearchResultItem(1, guid, name) {

    override val title: String?
        get() = guid

    override val content: String?
        get() = name

    override fun toString() =
        "NoteSearchInfo(guid=$guid, name=$name)"
}
