package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.android.room.types.NoteType

/** Stores a shortcut's type by its value ("Notebook", "SavedSearch"...). */
object ShortcutTypeConverter {
    @TypeConverter
    @JvmStatic
    fun toString(type: NoteType?): String? = type?.value

    @TypeConverter
    @JvmStatic
    fun toNoteType(value: String?): NoteType? = NoteType.findByName(value)
}
