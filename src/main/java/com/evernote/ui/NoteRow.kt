package com.evernote.ui

/** A note's row as DatabaseStatsThread logs it: guid, title, size, size delta and dirty flag. */
class NoteRow {
    var guid: String? = null
    var title: String? = null
    var size = 0L
    var delta = 0L
    var dirty = false
}

/** A notebook's row as DatabaseStatsThread logs it: guid, name and size. */
class NotebookRow {
    var guid: String? = null
    var name: String? = null
    var size = 0L
}
