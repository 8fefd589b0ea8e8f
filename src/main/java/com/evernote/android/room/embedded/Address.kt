package com.evernote.android.room.embedded

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Ignore

/**
 * Postal address.
 *
 * @property city         Text denoting the city of the address.
 * @property state        Text denoting the state of the address.
 * @property country      Text denoting the country of the address.
 */
data class Address(
    val city: String?,
    val state: String?,
    val country: String?
) : Parcelable {

    /**
     * Room must not pick this no-argument constructor; it gives an all-null address for callers
     * that need an empty instance.
     */
    @Ignore
    constructor() : this(null, null, null)

    override fun toString(): String {
        return StringBuilder()
            .append("Address(")
            .append("city=").append(city)
            .append(", state=").append(state)
            .append(", country=").append(country)
            .append(")")
            .toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The reader takes the three strings back in this same order, so any field change must be made
     * in both places.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(city)
        parcel.writeString(state)
        parcel.writeString(country)
    }

    class AddressCreator : Parcelable.Creator<Address> {

        /**
         * Arguments are evaluated left to right, which matches the write order city, state,
         * country.
         */
        override fun createFromParcel(source: Parcel)
                = Address(source.readString(), source.readString(), source.readString())

        override fun newArray(size: Int) = arrayOfNulls<Address>(size)
    }

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<Address> = AddressCreator()
    }
}
