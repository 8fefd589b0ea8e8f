/*
 * Contract the sharing provider relies on to map resource GUIDs and stored resource files to note
 * data and display names.
 */
package com.evernote.android.permission.sharing

import java.io.File

interface SharingAdapter {

    fun findResource(userId: Int, resourceGuid: String): SharingResource?

    /**
     * Returns the name of the file.
     */
    fun getDisplayName(file: File): String?

    data class SharingResource(
            val noteGuid: String,
            val linked: Boolean,
            val hash: String
    )
}
