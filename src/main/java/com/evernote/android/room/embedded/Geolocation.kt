/*
 * Holds optional latitude, longitude and altitude values and passes them as a Parcelable.
 * writeToParcel and GeolocationCreator.createFromParcel must keep the same order: latitude,
 * longitude, altitude.
 */
package com.evernote.android.room.embedded

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Ignore

/**
 * Geolocation data.
 *
 * @property latitude  Latitude.
 * @property longitude Longitude.
 * @property altitude  Altitude.
 */
data class Geolocation(
    val latitude: Double?,
    val longitude: Double?,
    val altitude: Double?
) : Parcelable {

    /**
     * Room ignores this constructor; it gives a location with all three values null.
     */
    @Ignore
    constructor() : this(null, null, null)

    override fun toString(): String {
        return StringBuilder()
            .append("Geolocation(")
            .append("latitude=").append(latitude)
            .append(", longitude=").append(longitude)
            .append(", altitude=").append(altitude)
            .append(")")
            .toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each Double gets a presence flag and is written only when non-null, so (1.5, null, 3.0)
        // becomes 1, 1.5, 0, 1, 3.0, and a zero coordinate stays distinct from a missing one.
        if (latitude != null) {
            parcel.writeInt(1)
            parcel.writeDouble(latitude)
        } else {
            parcel.writeInt(0)
        }
        if (longitude != null) {
            parcel.writeInt(1)
            parcel.writeDouble(longitude)
        } else {
            parcel.writeInt(0)
        }
        if (altitude != null) {
            parcel.writeInt(1)
            parcel.writeDouble(altitude)
        } else {
            parcel.writeInt(0)
        }
    }

    class GeolocationCreator : Parcelable.Creator<Geolocation> {

        override fun createFromParcel(source: Parcel) = Geolocation(
            when (source.readInt()) {
                0 -> null
                else -> source.readDouble()
            },
            when (source.readInt()) {
                0 -> null
                else -> source.readDouble()
            },
            when (source.readInt()) {
                0 -> null
                else -> source.readDouble()
            }
        )

        override fun newArray(size: Int) = arrayOfNulls<Geolocation>(size)
    }

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<Geolocation> = GeolocationCreator()
    }
}
