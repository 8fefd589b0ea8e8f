/*
 * Represents one row of the shared_nb Room table, which links a notebook guid to a user row id
 * held as a String. Both fields are non-null, form the composite key, and are the only inputs to
 * equality and hashing. The Parcelable support writes the two strings in order and
 * createFromParcel reads them back in that same order.
 */
package com.evernote.android.room.entity

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

/**
 * The composite key allows one row per (notebook_guid, user_row_id) pair. The named index is on
 * notebook_guid, the key's leading column.
 */
@Entity(tableName = "shared_nb", indices = [Index(name = "index_shared_notebooks_notebook_guid", value = ["notebook_guid"])], primaryKeys = ["notebook_guid", "user_row_id"])
class SharedNotebook(
    @field:ColumnInfo(name = "notebook_guid")
    private val notebookGuid: String,

    @field:ColumnInfo(name = "user_row_id")
    private val userRowId: String
) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is SharedNotebook) {
            return false
        }

        // The is-check above guarantees that this cast and the !! succeed.
        val that = other as SharedNotebook?
        if (notebookGuid != that!!.notebookGuid) {
            return false
        } else {
            // Both strings are non-null, so calling equals directly here cannot throw.
            if (!userRowId.equals(that.userRowId)) {
                return false
            }

            return true
        }
    }

    override fun hashCode(): Int {
        var result = notebookGuid.hashCode()
        // The hash uses the same two fields as equals, keeping the equals/hashCode contract.
        result = 31 * result + userRowId.hashCode()
        return result
    }

    override fun toString(): String {
        return StringBuilder("SharedNotebook(notebookGuid=")
            .append(notebookGuid)
            .append(", userRowId=")
            .append(userRowId)
            .append(")")
            .toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            this.writeString(notebookGuid)
            // This must stay second, because createFromParcel reads notebookGuid first and
            // userRowId second.
            this.writeString(userRowId)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SharedNotebook> = ParcelCreator()
    }

    class ParcelCreator: Parcelable.Creator<SharedNotebook> {
        override fun createFromParcel(source: Parcel): SharedNotebook =
            with(source) {
                // Both reads use !!, so a parcel that carried a null string for either field
                // throws here instead of building an entity with a null key.
                SharedNotebook(
                    this.readString()!!,
                    this.readString()!!
                )
            }

        override fun newArray(size: Int): Array<SharedNotebook?> {
            return arrayOfNulls<SharedNotebook>(size)
        }
    }
}
