package com.evernote.file

import java.io.File

// Deletes the file or the whole directory tree; the result is that of deleting the top entry.
fun deleteRecursively(file: File): Boolean {
    if (file.exists()) {
        val files = file.listFiles()
        if (files != null) {
            // Failures on child entries are ignored. If anything remains, deleting a non-empty
            // directory fails and the result is false.
            for (i in files.indices) {
                val temp = files[i]
                if (temp.isDirectory)
                    deleteRecursively(temp)
                else
                    temp.delete()
            }
        }
        return file.delete()
    }
    // A path that does not exist counts as not deleted.
    return false
}
