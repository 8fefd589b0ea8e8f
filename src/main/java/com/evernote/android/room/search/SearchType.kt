/*
 * Pairs each search kind with a fixed int value from 0 to 5.
 */
package com.evernote.android.room.search

enum class SearchType(val value: Int) {
    SEARCH(0),
    RELATED_NOTES(1),
    TYPE_AHEAD(2),
    CONTEXT_SEARCH(3),
    CONTEXT_NOTEBOOK_SEARCH(4),
    CONTEXT_TAG_SEARCH(5);

    companion object {
        private val LOOKUP = SearchType.values().associateBy(SearchType::value)
    }
}
