/*
 * Closes the shared insert-link dialog when it is showing and clears the shared reference; any
 * failure still clears the reference and, outside custom builds, logs a warning.
 */
package com.obnevio.mindmap.link

import android.util.Log
import com.evernote.Evernote

import logging.core.Logger

internal object DismissDialogTask : Runnable {

    override fun run() {
        runCatching {
            if (InsertLinkDialogs.getCurrentDialog()?.isShowing == true) {
                InsertLinkDialogs.getCurrentDialog()?.dismiss()
                InsertLinkDialogs.setCurrentDialog(null)
            }
        }.onFailure {
            InsertLinkDialogs.setCurrentDialog(null)
            if (!Evernote.isCustomBuild()) {
                if (Logger.isLoggable(Log.WARN, null)) {
                    Logger.log(Log.WARN, null, it, "mind map log :dismissShowingInsertLinkDialog error")
                }
            }
        }

    }
}
