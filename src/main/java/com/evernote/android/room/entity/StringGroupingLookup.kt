/*
 * Represents one row of string_grouping_lookup, which maps a non-null start string to an optional
 * group string. Equality and hashing use both fields, treating a null group as equal only to
 * another null. The Parcelable pair writes and reads the two strings in the same order, so a null
 * group survives the round trip.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * start_char is the sole primary key, so the table holds at most one group string per start
 * string.
 */
@Entity(tableName = "string_grouping_lookup")
class StringGroupingLookup(
    @field:PrimaryKey
    @field:ColumnInfo(name = "start_char")
    private val startCharacter: String,

    @field:ColumnInfo(name = "group_char")
    private val groupCharacter: String?
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is StringGroupingLookup) {
            return false
        }

        val that = other as StringGroupingLookup?
        return if (startCharacter != that!!.startCharacter) {
            false
        } else if (if (groupCharacter != null) groupCharacter == that.groupCharacter else that.groupCharacter == null) {
            true
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        var result = startCharacter.hashCode()
        // A null group adds 0, so the hash is 31 * startCharacter.hashCode() for that case.
        result = 31 * result + if (groupCharacter != null) groupCharacter.hashCode() else 0
        return result
    }

    override fun toString(): String {
        return StringBuilder("StringGroupingLookup(startCharacter=")
            .append(startCharacter)
            .append(", groupCharacter=")
            .append(groupCharacter)
            .append(")")
            .toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            this.writeString(startCharacter)
            // This is written second and may be null. createFromParcel reads it without !!, unlike
            // startCharacter.
            this.writeString(groupCharacter)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StringGroupingLookup> = ParcelCreator()
    }

    class ParcelCreator: Parcelable.Creator<StringGroupingLookup> {
        override fun createFromParcel(original: Parcel): StringGroupingLookup = with(original) {
            // The start string is forced non-null here to match the non-null primary key field,
            // and it throws if the parcel carried null.
            StringGroupingLookup(
                this.readString()!!,
                this.readString()
            )
        }

        override fun newArray(size: Int): Array<StringGroupingLookup?> {
            return arrayOfNulls(size)
        }
    }
}
