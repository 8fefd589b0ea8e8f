/*
 * A Room converter pair saves a Uri as its string and parses it back, keeping null as null.
 */
package com.evernote.android.room.converter

import android.net.Uri
import androidx.room.TypeConverter

/** Stores a uri as its string. */
object UriConverter {
    @TypeConverter
    @JvmStatic
    fun toString(uri: Uri?): String? = uri?.toString()

    @TypeConverter
    @JvmStatic
    fun toUri(value: String?): Uri? = value?.let(Uri::parse)
}
