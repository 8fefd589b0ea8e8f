package com.evernote.ui.cooperation.model

/**
 * A cooperation space as the space lists show it: the names of the fields are those of the
 * co_space columns they are read from.
 */
open class CoSpaceSummary {
    var guid: String? = null
    var name: String? = null
    var create_time: Long = 0
    var update_time: Long = 0
    var notebook_count: Int = 0
    var note_count: Int = 0
    var isOwner: Boolean = false

    /** Picked in a list that picks spaces. */
    var selected: Boolean = false
}
