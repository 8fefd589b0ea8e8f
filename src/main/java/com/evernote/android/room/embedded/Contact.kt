/*
 * Holds one contact's id, name, type, photo Uri and photo timestamp, maps them to the contact_id,
 * name, contact_type, photo_url and photo_last_updated columns for Room, and passes them as a
 * Parcelable. writeToParcel and ContactCreator.createFromParcel use one field order, so a change
 * to one must be made in the other too, or later fields are read from the wrong bytes.
 */
package com.evernote.android.room.embedded

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Ignore
import androidx.room.TypeConverters
import com.evernote.android.room.converter.ContactTypeConverter
import com.evernote.android.room.converter.UriConverter
import com.evernote.account.ContactType

/**
 * Contact.
 *
 * @property id                       Identifier of the contact.
 * @property name                     Name of the contact.
 * @property type                     Type of the contact.
 * @property photoUrl                 URL pointing to the image resource for this contact.
 * @property photoLastUpdatedTimestamp Time the photo was last updated.
 */
@TypeConverters(
    ContactTypeConverter::class,
    UriConverter::class
)
data class Contact(
    @ColumnInfo(name = "contact_id")
    val id: String?,
    val name: String?,
    @ColumnInfo(name = "contact_type")
    val type: ContactType?,
    @ColumnInfo(name = "photo_url")
    val photoUrl: Uri?,
    @ColumnInfo(name = "photo_last_updated")
    val photoLastUpdatedTimestamp: Long?
) : Parcelable {

    /**
     * Room skips this constructor and builds rows through the primary one; this one gives an empty
     * contact with every field null.
     */
    @Ignore
    constructor() : this(null, null, null, null, null)

    override fun toString(): String {
        return StringBuilder()
            .append("Contact(")
            .append("id=").append(id)
            .append(", name=").append(name)
            .append(", type=").append(type)
            .append(", photoUrl=").append(photoUrl)
            .append(", photoLastUpdatedTimestamp=").append(photoLastUpdatedTimestamp)
            .append(")")
            .toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        // A nullable enum is written as a presence flag, 1 or 0, and its constant name follows
        // only when the type is set: a set type writes 1 then its name, and null writes just 0.
        if (type != null) {
            parcel.writeInt(1)
            parcel.writeString(type.name)
        } else {
            parcel.writeInt(0)
        }
        // writeParcelable records a null Uri by itself, so no flag int is needed here.
        parcel.writeParcelable(photoUrl, flags)
        if (photoLastUpdatedTimestamp != null) {
            parcel.writeInt(1)
            parcel.writeLong(photoLastUpdatedTimestamp)
        } else {
            parcel.writeInt(0)
        }
    }

    class ContactCreator : Parcelable.Creator<Contact> {

        override fun createFromParcel(source: Parcel) = Contact(
            source.readString(),
            source.readString(),
            when (source.readInt()) {
                // Any non-zero flag means a name follows; valueOf throws if that name matches no
                // ContactType constant.
                0 -> null
                else -> ContactType.valueOf(source.readString()!!)
            },
            source.readParcelable(Contact::class.java.classLoader),
            when (source.readInt()) {
                0 -> null
                else -> source.readLong()
            }
        )

        override fun newArray(size: Int) = arrayOfNulls<Contact>(size)
    }

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<Contact> = ContactCreator()
    }
}
