/*
 * Maps the ints 0 to 2 to notification modes; fromValue returns null for null or unknown ints.
 */
package com.evernote.android.room.notebook

enum class NotificationMode(val value: Int) {
    NONE(0),
    NOTIFICATION(1),
    EMAIL_AND_NOTIFICATION(2);

    companion object {
        private val LOOKUP = NotificationMode.values().associateBy(NotificationMode::value)
        fun fromValue(value: Int?) = LOOKUP[value]
    }
}
