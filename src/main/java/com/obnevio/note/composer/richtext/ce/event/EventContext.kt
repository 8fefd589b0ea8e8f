/*
 * Holds the shared state that the router hands to every event handler. This includes the editor
 * bridges, the current fragment, the Android context and Handler, and a few mutable fields that
 * handlers read and update between events.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.content.Context
import android.os.Handler
import com.evernote.android.ce.event.ActionNotificationPipeline
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.client.AbstractAccount
import com.evernote.di.factory.Editor
import com.evernote.note.composer.AttachmentList
import com.evernote.note.composer.richtext.script.NoteEditorBridge
import com.evernote.ui.note.CeNoteFragment
import com.evernote.ui.note.NoteListener
import app.note.wave.RichTextBridge
import app.note.wave.WaveLoadQueue

class EventContext(
    val dispatcher: RichTextBridge,
    var editor: Editor,
    val account: AbstractAccount,
    val fragment: CeNoteFragment?,
    val context: Context,
    val jsEventParser: CeJavascriptEventParser?,
    val handler: Handler?,
    val composer: EventMarker?,
    val notificationPipeline: ActionNotificationPipeline?,
    resourceCache: AttachmentList,
    val audioDataManager: WaveLoadQueue
) {
    var noteListener: NoteListener? = null
    /**
     * Set after construction; while it is null, SetupEventHandler skips its template query.
     */
    var ceEditor: NoteEditorBridge? = null
    /**
     * Written by SetupEventHandler from the editor's CREATE_TEMPLATE query; it stays false until
     * that query answers.
     */
    var templateEnabled: Boolean = false
}
