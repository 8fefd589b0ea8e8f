/*
 * Wraps smart tags, each paired with a deleted flag, so they can be parceled, queried and printed
 * as one value. fromTags starts every tag as not deleted. The parcel holds a count followed by
 * each entry, and HolderCreator reads them back in that order.
 */
package com.evernote.android.pagecam

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class PageCamSmartTagHolder(private val tags: List<PageCamSmartTagDeletable>) : Parcelable {

    fun getTags(): List<PageCamSmartTag> {
        return tags.map { it.tag }
    }

    fun isDeleted(tag: PageCamSmartTag): Boolean {
        // Matches by equality and takes the first hit; a tag missing from the list counts as not
        // deleted.
        return tags.firstOrNull { it.tag == tag }?.deleted ?: false
    }

    override fun toString(): String {
        if (tags.isEmpty()) {
            return ""
        }
        // Yields comma-joined pairs such as A,false,B,true; empty lists return earlier, so the
        // last character removed is always the trailing comma.
        val contentDataString = buildString {
            tags.forEach { item ->
                item.apply {
                    append("${this.tag},")
                    append("${this.deleted},")
                }
            }
            deleteCharAt(length - 1) // remove trailing ","
        }
        return contentDataString
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(tags.size)
        tags.forEach { it.writeToParcel(parcel, 0) }
    }

    companion object {

        @JvmField
        val CREATOR = HolderCreator()

        @JvmStatic
        fun fromTags(tags: List<PageCamSmartTag>): PageCamSmartTagHolder {
            return PageCamSmartTagHolder(tags.map { PageCamSmartTagDeletable(it, false) })
        }
    }

    class HolderCreator : Parcelable.Creator<PageCamSmartTagHolder> {
        override fun createFromParcel(source: Parcel): PageCamSmartTagHolder {
            var size = source.readInt()
            val list = ArrayList<PageCamSmartTagDeletable>(size).apply {
                // Reads exactly the count that writeToParcel wrote; changing the layout on one
                // side alone breaks reading.
                while (size-- != 0) {
                    add(PageCamSmartTagDeletable.CREATOR.createFromParcel(source))
                }
            }
            return PageCamSmartTagHolder(list)
        }

        override fun newArray(size: Int): Array<out PageCamSmartTagHolder?> {
            return arrayOfNulls(size)
        }
    }
}
