/*
 * Pairs the two notebook scopes with their int values 0 and 1.
 */
package com.evernote.android.room.notebook

enum class NotebookScope(val value: Int) {
    LINKED_NOTEBOOK(0),
    BUSINESS(1);

    companion object {
        private val LOOKUP = NotebookScope.values().associateBy(NotebookScope::value)
    }
}
