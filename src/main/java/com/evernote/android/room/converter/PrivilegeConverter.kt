package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.account.Privilege

/** Stores a share privilege as its service value. */
object PrivilegeConverter {
    @TypeConverter
    @JvmStatic
    fun toInt(privilege: Privilege?): Int? = privilege?.value

    @TypeConverter
    @JvmStatic
    fun toPrivilege(value: Int?): Privilege? = value?.let { Privilege.findByValue(it) }
}
