package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.android.room.filter.ItemFlag

/** Stores a smart tag's sticker by its flag value. */
object StickerIdConverter {
    @TypeConverter
    @JvmStatic
    fun toInt(flag: ItemFlag?): Int? = flag?.value

    @TypeConverter
    @JvmStatic
    fun toItemFlag(value: Int?): ItemFlag? = ItemFlag.values().firstOrNull { it.value == value }
}
