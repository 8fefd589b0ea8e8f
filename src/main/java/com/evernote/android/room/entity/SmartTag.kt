/*
 * Represents one row of smart_tags_table, keyed by an ItemFlag sticker id that StickerIdConverter
 * maps to a column. The row optionally names a tag guid and a notebook guid, plus three flags: a
 * linked tag, a linked notebook and a business notebook. Equality compares all six fields, with
 * null-aware checks on the two guids, and hashCode mixes in the same six. The object is
 * Parcelable: the sticker id travels as its name and the three booleans as 1 or 0 ints, read back
 * in write order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.TypeConverters
import com.evernote.android.room.converter.StickerIdConverter
import com.evernote.android.room.filter.ItemFlag

/**
 * The sole primary key is sticker_id, so the table holds at most one row per ItemFlag value.
 */
@Entity(primaryKeys = ["sticker_id"], tableName = "smart_tags_table")
@TypeConverters(StickerIdConverter::class)
class SmartTag(
    @field:ColumnInfo(name = "sticker_id")
    private val stickerId: ItemFlag,

    @field:ColumnInfo(name = "tag_guid")
    private val tagGuid: String?,

    @field:ColumnInfo(name = "notebook_guid")
    private val notebookGuid: String?,

    @field:ColumnInfo(name = "tag_linked")
    private val isLinkedTag: Boolean,

    @field:ColumnInfo(name = "notebook_linked")
    private val isLinkedNotebook: Boolean,

    @field:ColumnInfo(name = "notebook_business")
    private val isBusinessNotebook: Boolean
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is SmartTag) {
            return false
        }

        // The is-check above guarantees that this cast and the !! succeed.
        val smartTag = other as SmartTag?
        return if (stickerId != smartTag!!.stickerId) {
            false
        } else if (if (tagGuid != null) tagGuid != smartTag.tagGuid else smartTag.tagGuid != null) {
            false
        } else if (if (notebookGuid != null) notebookGuid == smartTag.notebookGuid else smartTag.notebookGuid == null) {
            isLinkedTag == smartTag.isLinkedTag && (isLinkedNotebook == smartTag.isLinkedNotebook && isBusinessNotebook == smartTag.isBusinessNotebook)
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        var result = stickerId.hashCode()
        result = 31 * result + if (tagGuid != null) tagGuid.hashCode() else 0
        result = 31 * result + if (notebookGuid != null) notebookGuid.hashCode() else 0
        // Each flag adds 1 when true, so an all-false row with null guids hashes to
        // stickerId.hashCode() times 31 raised to the fifth power, with overflow wrapping.
        result = 31 * result + if (isLinkedTag) 1 else 0
        result = 31 * result + if (isLinkedNotebook) 1 else 0
        result = 31 * result + if (isBusinessNotebook) 1 else 0
        return result
    }

    override fun toString(): String {
        return StringBuilder("SmartTag(stickerId=")
            .append(stickerId)
            .append(", tagGuid=")
            .append(tagGuid)
            .append(", notebookGuid=")
            .append(notebookGuid)
            .append(", isLinkedTag=")
            .append(isLinkedTag)
            .append(", isLinkedNotebook=")
            .append(isLinkedNotebook)
            .append(", isBusinessNotebook=")
            .append(isBusinessNotebook)
            .append(")")
            .toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // The sticker id goes as its name so ItemFlag.valueOf can rebuild it. An unknown name
            // would throw on the reading side.
            this.writeString(stickerId.name)
            this.writeString(tagGuid)
            this.writeString(notebookGuid)
            this.writeInt(if (isLinkedTag) 1 else 0)
            this.writeInt(if (isLinkedNotebook) 1 else 0)
            this.writeInt(if (isBusinessNotebook) 1 else 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SmartTag> = ParcelCreator()
    }

    class ParcelCreator: Parcelable.Creator<SmartTag> {
        override fun createFromParcel(original: Parcel): SmartTag = with(original) {
            // The reads follow the write order: name, two nullable strings, then three int flags
            // where nonzero means true.
            SmartTag(
                ItemFlag.valueOf(this.readString()!!),
                this.readString(),
                this.readString(),
                this.readInt() != 0,
                this.readInt() != 0,
                this.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<SmartTag?> {
            return arrayOfNulls(size)
        }
    }
}
