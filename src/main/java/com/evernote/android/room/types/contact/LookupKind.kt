/*
 * Lists lookup kinds by integer code, zero for NONE and one for UNKNOWN.
 */
package com.evernote.android.room.types.contact

enum class LookupKind(val value: Int) {
    NONE(0),
    UNKNOWN(1);

    companion object {

        private val lookup = LookupKind.values().associateBy(LookupKind::value)

    }
}
