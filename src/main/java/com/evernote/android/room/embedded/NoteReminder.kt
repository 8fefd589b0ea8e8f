/*
 * Holds three optional reminder times, which Room stores in the task_date, task_complete_date and
 * task_due_date columns, and passes them as a Parcelable. The parcel holds three flag-prefixed
 * longs in field order, and createFromParcel reads them back in that same order.
 */
package com.evernote.android.room.embedded

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Ignore

/**
 * Reminder on a note.
 *
 * @property timestamp         Date and time of the reminder.
 * @property completeTimestamp Date and time of the completion of the reminder.
 * @property dueTimestamp      The due date of the reminder.
 */
data class NoteReminder(
    @ColumnInfo(name = "task_date")
    val timestamp: Long?,
    @ColumnInfo(name = "task_complete_date")
    val completeTimestamp: Long?,
    @ColumnInfo(name = "task_due_date")
    val dueTimestamp: Long?
) : Parcelable {

    /**
     * Room ignores this constructor and uses the primary one; this one gives a reminder with no
     * times set.
     */
    @Ignore
    constructor() : this(null, null, null)

    override fun toString(): String {
        return StringBuilder()
            .append("NoteReminder(")
            .append("timestamp=").append(timestamp)
            .append(", completeTimestamp=").append(completeTimestamp)
            .append(", dueTimestamp=").append(dueTimestamp)
            .append(")")
            .toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeLong cannot take null, so each value gets a 1 or 0 flag first; timestamp 500 with
        // the other two null writes 1, 500, 0, 0.
        if (timestamp != null) {
            parcel.writeInt(1)
            parcel.writeLong(timestamp)
        } else {
            parcel.writeInt(0)
        }
        if (completeTimestamp != null) {
            parcel.writeInt(1)
            parcel.writeLong(completeTimestamp)
        } else {
            parcel.writeInt(0)
        }
        if (dueTimestamp != null) {
            parcel.writeInt(1)
            parcel.writeLong(dueTimestamp)
        } else {
            parcel.writeInt(0)
        }
    }

    class NoteReminderCreator : Parcelable.Creator<NoteReminder> {

        override fun createFromParcel(source: Parcel) = NoteReminder(
            when (source.readInt()) {
                0 -> null
                else -> source.readLong()
            },
            when (source.readInt()) {
                0 -> null
                else -> source.readLong()
            },
            when (source.readInt()) {
                0 -> null
                else -> source.readLong()
            }
        )

        override fun newArray(size: Int) = arrayOfNulls<NoteReminder>(size)
    }

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<NoteReminder> = NoteReminderCreator()
    }
}
