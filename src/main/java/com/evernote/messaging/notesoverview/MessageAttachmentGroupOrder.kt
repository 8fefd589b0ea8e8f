package com.evernote.messaging.notesoverview

import android.os.Parcel
import android.os.Parcelable

/**
 * How the shared-with-me list is ordered: by which key, and whether the groups run in reverse. It
 * travels in a Bundle as a Parcelable.
 */
data class MessageAttachmentGroupOrder(
    val orderType: MessageAttachmentGroup.OrderType,
    val reverse: Boolean
) : Parcelable {

    val isReversed: Boolean
        get() = reverse

    /** The grouping that the order type shows: by date, notes apart from notebooks, or by sharer. */
    val type: Type
        get() = when (orderType) {
            MessageAttachmentGroup.OrderType.DATE_SHARED -> Type.BY_NOTES
            MessageAttachmentGroup.OrderType.TITLE -> Type.BY_NOTES_AND_NOTEBOOKS
            MessageAttachmentGroup.OrderType.USER -> Type.TYPE_OTHER_USERS
        }

    enum class Type {
        BY_NOTES,
        BY_NOTES_AND_NOTEBOOKS,
        TYPE_OTHER_USERS
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(orderType.ordinal)
        dest.writeInt(if (reverse) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmStatic
        fun defaultOrder() = MessageAttachmentGroupOrder(MessageAttachmentGroup.OrderType.DATE_SHARED, false)

        @JvmField
        val CREATOR = object : Parcelable.Creator<MessageAttachmentGroupOrder> {
            override fun createFromParcel(source: Parcel) = MessageAttachmentGroupOrder(
                MessageAttachmentGroup.OrderType.values()[source.readInt()],
                source.readInt() != 0
            )

            override fun newArray(size: Int) = arrayOfNulls<MessageAttachmentGroupOrder>(size)
        }
    }
}
