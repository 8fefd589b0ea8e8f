package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.converter.ShortcutTypeConverter
import com.evernote.android.room.types.NoteType

@Entity(tableName = "shortcuts")
@TypeConverters(ShortcutTypeConverter::class)
class Shortcut(
    @field:PrimaryKey(autoGenerate = true)
    private val id: Int,

    private val identifier: String?,

    @field:ColumnInfo(name = "shortcut_order")
    private val order: Int,

    @field:ColumnInfo(name = "shortcut_type")
    private val type: NoteType,

    @field:ColumnInfo(name = "notebook_guid")
    private val notebookGuid: String?
) :
    Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is Shortcut) {
            return false
        }

        val that = other as Shortcut?
        if (id != that!!.id) {
            return false
        } else {
            // This is a null-aware comparison of identifier: both null counts as a match, and null
            // against non-null as a mismatch.
            if (identifier != null) {
                if (identifier != that.identifier) {
                    return false
                }
            } else if (that.identifier != null) {
                return false
            }

            // The id and identifier already match at this point, so the result rests on order,
            // type and a null-aware notebookGuid check.
            return (order == that.order
                    && type == that.type
                    && if (notebookGuid != null) notebookGuid == that.notebookGuid else that.notebookGuid == null)
        }
    }

    override fun hashCode(): Int {
        var result = id
        // A null nullable field adds 0. For example, id 3 with a null identifier gives 31 * 3 + 0
        // = 93 before order is mixed in.
        result = 31 * result + if (identifier != null) identifier.hashCode() else 0
        result = 31 * result + order
        result = 31 * result + type.hashCode()
        result = 31 * result + if (notebookGuid != null) notebookGuid.hashCode() else 0
        return result
    }

    override fun toString(): String {
        return StringBuilder("Shortcut(id=")
            .append(id)
            .append(", identifier=")
            .append(identifier)
            .append(", order=")
            .append(order)
            .append(", type=")
            .append(type)
            .append(", notebookGuid=")
            .append(notebookGuid)
            .append(")")
            .toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            this.writeInt(id)
            this.writeString(identifier)
            this.writeInt(order)
            // The type goes as its name so the reader can use NoteType.valueOf. identifier and
            // notebookGuid may be written as null.
            this.writeString(type.name)
            this.writeString(notebookGuid)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Shortcut> = ParcelCreator()
    }

    class ParcelCreator: Parcelable.Creator<Shortcut> {
        override fun createFromParcel(original: Parcel): Shortcut = with(original) {
            // The reads run in write order: int, string?, int, type name, string?. Only the type
            // name is forced with !!, so null identifier and notebookGuid values survive the round
            // trip.
            com.evernote.android.room.entity.Shortcut(
                this.readInt(),
                this.readString(),
                this.readInt(),
                NoteType.valueOf(this.readString()!!),
                this.readString()
            )
        }

        override fun newArray(size: Int): Array<Shortcut?> {
            return arrayOfNulls<Shortcut>(size)
        }
    }

}
