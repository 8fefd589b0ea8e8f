/*
 * Represents one row of the shared_notes Room table, which pairs a note with a recipient and
 * carries the sharer's user id and a Privilege stored through PrivilegeConverter. Equality and
 * hashCode cover all four fields, so two instances are equal only when every column matches, not
 * just the key. The object also crosses process or bundle boundaries as a Parcelable.
 * writeToParcel and ParcelCreator.createFromParcel must handle the fields in the same order, with
 * the privilege carried as its name string.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.TypeConverters
import com.evernote.android.room.converter.PrivilegeConverter
import com.evernote.account.Privilege

@Entity(tableName = "shared_notes", indices = [Index(name = "index_shared_notes_recipient_identity_id", value = ["recipient_identity"])], primaryKeys = ["note_guid", "recipient_identity"])
@TypeConverters(PrivilegeConverter::class)
class SharedNote(
    @field:ColumnInfo(name = "note_guid")
    private val noteGuid: String,

    @field:ColumnInfo(name = "user_id")
    private val sharerUserId: Int,

    @field:ColumnInfo(name = "recipient_identity")
    private val recipientIdentityId: Int, private val privilege: Privilege
) : Parcelable {


    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is SharedNote) {
            return false
        }

        // The is-check above has already matched, so this cast and the !! below cannot fail.
        val that = other as SharedNote?
        if (noteGuid != that!!.noteGuid) {
            return false
        } else if (sharerUserId != that.sharerUserId) {
            return false
        } else if (recipientIdentityId != that.recipientIdentityId) {
            return false
        } else if (privilege != that.privilege) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = noteGuid.hashCode()
        // This mixes in the same four fields that equals compares, so equal objects get equal
        // hashes. Int overflow simply wraps.
        result = 31 * result + sharerUserId
        result = 31 * result + recipientIdentityId
        result = 31 * result + privilege.hashCode()
        return result
    }

    override fun toString(): String {
        return StringBuilder("SharedNote(noteGuid=").append(noteGuid)
            .append(", sharerUserId=").append(sharerUserId)
            .append(", recipientIdentityId=").append(recipientIdentityId)
            .append(", privilege=").append(privilege)
            .append(")")
            .toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            this.writeString(noteGuid)
            this.writeInt(sharerUserId)
            this.writeInt(recipientIdentityId)
            // The privilege is sent as its name string, and createFromParcel rebuilds it with
            // Privilege.valueOf. An unknown name makes that call throw.
            this.writeString(privilege.name)
        }
    }
    

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SharedNote> = ParcelCreator()
    }

    class ParcelCreator: Parcelable.Creator<SharedNote> {
        override fun createFromParcel(source: Parcel): SharedNote =
            with(source) {
                // The reads follow the write order exactly: string, int, int, string.
                // readString()!! throws if the guid or the privilege name came through as null.
                SharedNote(
                    this.readString()!!,
                    this.readInt(),
                    this.readInt(),
                    Privilege.valueOf(this.readString()!!)
                )
            }

        override fun newArray(size: Int): Array<SharedNote?> {
            return arrayOfNulls<SharedNote>(size)
        }
    }
}
