package com.evernote.android.arch.common.clock

import java.io.File

/** Finds the mime type of a file. */
interface MimeTypeLookup {
    fun getMimeType(file: File): String
}
