/*
 * Maps the ints 0 to 4 to notebook privilege levels; fromValue returns null for null or unknown
 * ints.
 */
package com.evernote.android.room.notebook

enum class NotebookPrivilege(val value: Int) {
    NONE(0),
    META(1),
    ALL(2),
    REVOKED(3),
    NEVER(4);

    companion object {
        private val LOOKUP = NotebookPrivilege.values().associateBy(NotebookPrivilege::value)
        fun fromValue(value: Int?) = LOOKUP[value]
    }
}
