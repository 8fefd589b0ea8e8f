/*
 * Lists contact sources by integer code, and a Java-visible lookup map turns codes back into
 * constants.
 */
package com.evernote.android.room.types.contact

enum class ContactSource(val value: Int) {
    NONE(0),
    UNKNOWN(1),
    CONTACTS(2);

    companion object {

        @JvmField
        val lookup = values().associateBy(ContactSource::value)

    }
}
