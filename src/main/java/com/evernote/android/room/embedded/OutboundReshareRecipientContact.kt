/*
 * Holds the id, name, type and photo Uri of a reshare recipient and maps them to the contact_id,
 * name, contact_type and photo_url columns for Room, with the ContactType and Uri columns handled
 * by the listed converter classes. It is passed as a Parcelable, and writeToParcel and the creator
 * handle the same four fields in the same order.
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
 * Recipient contact of an outbound reshare.
 *
 * @property id       Identifier of the contact.
 * @property name     Name of the contact.
 * @property type     Type of the contact.
 * @property photoUrl URL pointing to the image resource for this contact.
 */
@TypeConverters(
    ContactTypeConverter::class,
    UriConverter::class
)
data class OutboundReshareRecipientContact(
    @ColumnInfo(name = "contact_id")
    val id: String?,
    val name: String?,
    @ColumnInfo(name = "contact_type")
    val type: ContactType?,
    @ColumnInfo(name = "photo_url")
    val photoUrl: Uri?
) : Parcelable {

    /**
     * Room ignores this constructor; it gives a recipient with all four fields null.
     */
    @Ignore
    constructor() : this(null, null, null, null)

    override fun toString(): String {
        return StringBuilder()
            .append("OutboundReshareRecipientContact(")
            .append("id=").append(id)
            .append(", name=").append(name)
            .append(", type=").append(type)
            .append(", photoUrl=").append(photoUrl)
            .append(")")
            .toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        // The type is written as a 1 or 0 presence flag, and the constant name follows only when
        // the type is set, so a null type takes up one int.
        if (type != null) {
            parcel.writeInt(1)
            parcel.writeString(type.name)
        } else {
            parcel.writeInt(0)
        }
        // This is written last, so the creator's readParcelable call must also come last.
        parcel.writeParcelable(photoUrl, flags)
    }

    class OutboundReshareRecipientContactCreator : Parcelable.Creator<OutboundReshareRecipientContact> {

        override fun createFromParcel(source: Parcel) = OutboundReshareRecipientContact(
            source.readString(),
            source.readString(),
            when (source.readInt()) {
                // Any non-zero flag reads a name; valueOf throws if the name matches no
                // ContactType constant, and the !! fails if the string read is null.
                0 -> null
                else -> ContactType.valueOf(source.readString()!!)
            },
            source.readParcelable(OutboundReshareRecipientContact::class.java.classLoader)
        )

        override fun newArray(size: Int) = arrayOfNulls<OutboundReshareRecipientContact>(size)
    }

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<OutboundReshareRecipientContact> = OutboundReshareRecipientContactCreator()
    }
}
