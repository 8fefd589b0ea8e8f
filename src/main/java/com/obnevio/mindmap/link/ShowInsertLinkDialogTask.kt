/*
 * Replaces the shared insert-link dialog with a new one for the fragment's activity and shows it,
 * passing the map mode, note GUID, composer, starting event and callback. It first hands
 * DismissDialogTask to the UI thread to close any earlier sheet. Failures are caught, for example
 * requireActivity throwing for a detached fragment, and outside custom builds they are logged as
 * warnings.
 */
package com.obnevio.mindmap.link

import android.util.Log
import com.evernote.Evernote
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.obnevio.mindmap.MindMapFragment

import com.microsoft.appcenter.utils.HandlerUtils
import logging.core.Logger

class ShowInsertLinkDialogTask(
        private val fragment: MindMapFragment,
        private val composer: RichTextComposerCe?,
        private val event: OpenNodeLinkEvent?,
        private val callback: ((OpenNodeLinkEvent) -> Unit)?) : Runnable {

    override fun run() {
        runCatching {
            HandlerUtils.runOnUiThread(DismissDialogTask)
            InsertLinkDialogs.setCurrentDialog(InsertLinkDialogs.InsertLinkDialog(fragment.requireActivity(),
                    composer,
                    fragment.isMindMapMode(),
                    fragment.noteGuid))
            InsertLinkDialogs.getCurrentDialog()?.apply {
                // Must come before show, since onCreate reads the event to pre-fill the field.
                setLinkEvent(event, callback)
                show()
            }
        }.onFailure {
            if (!Evernote.isCustomBuild()) {
                if (Logger.isLoggable(Log.WARN, null)) {
                    Logger.log(Log.WARN, null, it, "mind map log :showInsertLinkDialog error")
                }
            }
        }
    }
}
