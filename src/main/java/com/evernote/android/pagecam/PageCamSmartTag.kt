package com.evernote.android.pagecam

import android.os.Parcel
import android.os.Parcelable

/** A sticker that PageCam found on a page, by the name that its XML gives. */
data class PageCamSmartTag(val name: String) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }

    override fun toString(): String = name

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PageCamSmartTag> {
            override fun createFromParcel(source: Parcel): PageCamSmartTag = PageCamSmartTag(source.readString() ?: "")

            override fun newArray(size: Int): Array<PageCamSmartTag?> = arrayOfNulls(size)
        }

        /** Null for a blank name. */
        @JvmStatic
        fun fromName(name: String): PageCamSmartTag? = name.trim().takeIf { it.isNotEmpty() }?.let(::PageCamSmartTag)
    }
}
