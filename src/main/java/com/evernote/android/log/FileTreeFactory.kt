package com.evernote.android.log

import com.evernote.logging.FileLoggingTree

/** Makes the tree that writes this process's log file; null when there is no file to write. */
fun interface FileTreeFactory {
    fun create(): FileLoggingTree?
}
