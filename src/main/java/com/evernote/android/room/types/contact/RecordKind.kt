/*
 * Lists record kinds by integer code; findByValue returns null for a null code or one with no
 * match, such as 7.
 */
package com.evernote.android.room.types.contact

enum class RecordKind(val value: Int) {
    NONE(0),
    UNKNOWN(1),
    CONTACT(2),
    SIZE(3);

    companion object {

        private val lookup = values().associateBy(RecordKind::value)
        @JvmStatic
        fun findByValue(value: Int?) = value?.let { lookup[it] }

    }
}
