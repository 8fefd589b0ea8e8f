/*
 * Lists note location modes by integer code; only MANUALLY_SET has a negative code, -1.
 */
package com.evernote.android.room.types.note

enum class LocationMode(val value: Int) {
    MANUALLY_SET(-1),
    NOT_SET(0),
    TYPE_AND_LOCATION(1),
    CALENDAR(2),
    SMART(3);

    companion object {

        private val lookup = LocationMode.values().associateBy(LocationMode::value)

    }
}
