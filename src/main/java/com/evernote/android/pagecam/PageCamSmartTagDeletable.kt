package com.evernote.android.pagecam

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

/**
 * The point of this class is to decorate every smart tag from the XML with information that determines if a smart tag is removed or not.
 */
@SuppressLint("ParcelCreator")
data class PageCamSmartTagDeletable(val tag: PageCamSmartTag, var deleted: Boolean) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The tag is written before the flag; createFromParcel reads them back in the same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        tag.writeToParcel(parcel, 0)
        parcel.writeInt(if (deleted) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = DeletableCreator()
    }

    /**
     * Rebuilds from the same stream layout: the tag first, then an int where nonzero means
     * deleted.
     */
    class DeletableCreator : Parcelable.Creator<PageCamSmartTagDeletable> {
        override fun createFromParcel(source: Parcel): PageCamSmartTagDeletable {
            return PageCamSmartTagDeletable(PageCamSmartTag.CREATOR.createFromParcel(source), source.readInt() != 0)
        }

        override fun newArray(size: Int): Array<out PageCamSmartTagDeletable?> {
            return arrayOfNulls(size)
        }
    }
}
