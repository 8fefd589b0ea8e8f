/*
 * Represents one row of snippets_table, keyed by note guid. The row holds a usn, an optional mime
 * type, a resource count, a multiple-mime-types flag, the snippet text, an optional resource guid
 * and an optional bitmask. Equality and hashing cover all eight fields, using null-aware checks
 * for the nullable ones. Parcel support writes the fields in a fixed order, and the nullable Int
 * bitmask uses a presence flag. This means writeToParcel and createFromParcel must agree on both
 * the field order and the flag convention.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "snippets_table")
class Snippet(
    @field:PrimaryKey
    @field:ColumnInfo(name = "note_guid")
    private val noteGuid: String,

    private val usn: Int,

    @field:ColumnInfo(name = "mime_type")
    private val mimeType: String?,

    @field:ColumnInfo(name = "res_count")
    private val resourceCount: Int,

    @field:ColumnInfo(name = "has_multiple_mime_types")
    private val hasMultipleMimeTypes: Boolean,

    @field:ColumnInfo(name = "snippet")
    private val content: String?,

    @field:ColumnInfo(name = "res_guid")
    private val resourceGuid: String?,

    @field:ColumnInfo(name = "bit_mask")
    private val bitmask: Int?
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is Snippet) {
            return false
        }

        val snippet = other as Snippet?
        if (usn != snippet!!.usn) {
            return false
        } else if (resourceCount != snippet.resourceCount) {
            return false
        } else if (hasMultipleMimeTypes != snippet.hasMultipleMimeTypes) {
            return false
        } else if (noteGuid != snippet.noteGuid) {
            return false
        } else if (if (mimeType != null) mimeType != snippet.mimeType else snippet.mimeType != null) {
            return false
        } else if (if (content != null) content != snippet.content else snippet.content != null) {
            return false
        } else if (if (resourceGuid != null) resourceGuid != snippet.resourceGuid else snippet.resourceGuid != null) {
            return false
        }
        // On Int? values, == compares by value, not by boxed identity. Two null bitmasks are
        // equal, and null against a value is not.
        return if (bitmask != null) bitmask == snippet.bitmask else snippet.bitmask == null
    }

    override fun hashCode(): Int {
        var result = noteGuid.hashCode()
        result = 31 * result + usn
        result = 31 * result + if (mimeType != null) mimeType.hashCode() else 0
        result = 31 * result + resourceCount
        result = 31 * result + if (hasMultipleMimeTypes) 1 else 0
        result = 31 * result + if (content != null) content.hashCode() else 0
        result = 31 * result + if (resourceGuid != null) resourceGuid.hashCode() else 0
        // A null bitmask adds 0, the same as a bitmask of 0, so those two cases hash alike even
        // though equals tells them apart.
        result = 31 * result + if (bitmask != null) bitmask.hashCode() else 0
        return result
    }

    override fun toString(): String {
        return StringBuilder("Snippet(noteGuid=")
            .append(noteGuid)
            .append(", usn=")
            .append(usn)
            .append(", mimeType=")
            .append(mimeType)
            .append(", resourceCount=")
            .append(resourceCount)
            .append(", hasMultipleMimeTypes=")
            .append(hasMultipleMimeTypes)
            .append(", content=")
            .append(content)
            .append(", resourceGuid=")
            .append(resourceGuid)
            .append(", bitmask=")
            .append(bitmask)
            .append(")")
            .toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            this.writeString(noteGuid)
            this.writeInt(usn)
            this.writeString(mimeType)
            this.writeInt(resourceCount)
            this.writeInt(if (hasMultipleMimeTypes) 1 else 0)
            this.writeString(content)
            this.writeString(resourceGuid)
            // presence flag, followed by the value only when it is set
            this.writeInt(if (bitmask != null) 1 else 0)
            // For example, bitmask 5 writes the ints 1 and 5, while null writes only 0. The reader
            // relies on this to know whether a second int follows.
            if (bitmask != null) {
                this.writeInt(bitmask)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Snippet> = ParcelCreator()
    }

    class ParcelCreator: Parcelable.Creator<Snippet> {
        /**
         * Kotlin evaluates these arguments left to right, which keeps the reads in write order.
         * The last argument reads the presence flag first and reads a second int only when the
         * flag is nonzero. noteGuid is the only string forced with !!.
         */
        override fun createFromParcel(original: Parcel): Snippet = with(original) {
            com.evernote.android.room.entity.Snippet(
                this.readString()!!,
                this.readInt(),
                this.readString(),
                this.readInt(),
                this.readInt() != 0,
                this.readString(),
                this.readString(),
                if (this.readInt() != 0) this.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<Snippet?> {
            return arrayOfNulls(size)
        }
    }
}
