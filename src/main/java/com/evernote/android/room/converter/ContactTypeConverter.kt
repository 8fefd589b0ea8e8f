package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.account.ContactType

/** Stores a contact type as its service value. */
object ContactTypeConverter {
    @TypeConverter
    @JvmStatic
    fun toInt(type: ContactType?): Int? = type?.value

    @TypeConverter
    @JvmStatic
    fun toContactType(value: Int?): ContactType? = value?.let { ContactType.findByValue(it) }
}
