package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.converter.ShortcutTypeConverter
import com.evernote.android.room.types.NoteType

@Entity(tableName = "shortcuts_log")
@TypeConverters(ShortcutTypeConverter::class)
class ShortcutLog(
    @field:PrimaryKey(autoGenerate = true)
    private val id: Int,

    @field:ColumnInfo(name = "shortcut_type")
    private val type: NoteType,

    private val identifier: String?,

    @field:ColumnInfo(name = "linked_notebook_guid")
    private val linkedNotebookGuid: String?,

    @field:ColumnInfo(name = "caused_local_modification")
    private val causedLocalModification: Boolean
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is ShortcutLog) {
            return false
        }

        // The chain checks id, type, identifier and linkedNotebookGuid, treating two nulls as
        // equal, and leaves the boolean for the final return.
        val that = other as ShortcutLog?
        if (id != that!!.id) {
            return false
        } else if (type != that.type) {
            return false
        } else if (if (identifier != null)
                identifier != that.identifier
            else
                that.identifier != null
        ) {
            return false
        } else if (if (linkedNotebookGuid != null)
                linkedNotebookGuid != that.linkedNotebookGuid
            else
                that.linkedNotebookGuid != null
        ) {
            return false
        }
        return causedLocalModification == that.causedLocalModification
    }

    override fun hashCode(): Int {
        var result = id
        result = 31 * result + type.hashCode()
        result = 31 * result + if (identifier != null) identifier.hashCode() else 0
        result = 31 * result + if (linkedNotebookGuid != null) linkedNotebookGuid.hashCode() else 0
        // The boolean adds 1 or 0. For example, a log with id 2 and null strings hashes as ((2*31
        // + type)*31 + 0)*31 + 0, then times 31 plus 1 when the flag is set.
        result = 31 * result + if (causedLocalModification) 1 else 0
        return result
    }

    override fun toString(): String {
        return StringBuilder("ShortcutLog(id=")
            .append(id)
            .append(", type=")
            .append(type)
            .append(", identifier=")
            .append(identifier)
            .append(", linkedNotebookGuid=")
            .append(linkedNotebookGuid)
            .append(", didCauseLocalModification=")
            .append(causedLocalModification)
            .append(")")
            .toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            this.writeInt(id)
            this.writeString(type.name)
            this.writeString(identifier)
            this.writeString(linkedNotebookGuid)
            // The flag goes as 1 or 0. createFromParcel tests != 0, so any nonzero int read back
            // means true.
            this.writeInt(if (causedLocalModification) 1 else 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ShortcutLog> = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<ShortcutLog> {
        /**
         * The read order matches writeToParcel: int, type name, string?, string?, int flag. Only
         * the type name is forced non-null.
         */
        override fun createFromParcel(original: Parcel): ShortcutLog = with(original) {
            ShortcutLog(
                this.readInt(),
                NoteType.valueOf(this.readString()!!),
                this.readString(),
                this.readString(),
                this.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<ShortcutLog?> =
            arrayOfNulls(size)
    }
}
