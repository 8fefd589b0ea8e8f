/*
 * Lists kinds of note data, each with a fixed string value, such as "a_data" for APP_DATA.
 */
package com.evernote.android.room.types.note

enum class DataKind(val value: String) {
    APP_DATA("a_data"),
    CLASSIFICATION_DATA("c_data"),
    PUBLIC_NOTE_URI("public_note_uri");

    companion object {

        private val lookup = values().associateBy(DataKind::value)

    }
}
