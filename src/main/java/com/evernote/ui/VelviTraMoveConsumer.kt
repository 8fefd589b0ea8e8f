package com.evernote.ui

import android.text.TextUtils
import app.velvitra.update.SpaceNoteService
import io.reactivex.functions.Consumer

/**
 * 笔记从个人转移到空间，需要更新笔记
 */
internal class VelviTraMoveConsumer(
    @JvmField val fragment: NoteListFragment,
    @JvmField val noteId: String,
    private val myId: String,
    private val notebookId: String?,
    /** The answers so far, shared by the moves of one batch: note id to moved or not. */
    @JvmField val attributes: HashMap<String, Boolean>,
    /** The name of the space, shown in the moved toast. */
    @JvmField val label: String?,
    /** The notes of the batch; the batch ends when each has answered. */
    @JvmField val extras: HashMap<Any, Any>
) : Consumer<String> {
    /**
     * Moves the note into the given space; the request result goes to VelviTraMoveCallback.
     */
    @Throws(Exception::class)
    override fun accept(spaceId: String) {
        NoteListFragment.LOG.debug("coop_space: start to move note from personal notebook to co_space. noteId : $noteId", null)
        // Creates the shared SpaceNoteService instance when none is set.
        if (SpaceNoteService.getInstance() == null) {
            synchronized(SpaceNoteService::class.java) {
                SpaceNoteService.setInstance(SpaceNoteService())
            }
        }
        val spaceNoteService = SpaceNoteService.getInstance()!!
        val requestListener = VelviTraMoveCallback(this)
        // When spaceId equals myId, the note is moved to notebookId, which must then be non-null
        // or this throws.
        if (TextUtils.equals(spaceId, myId)) {
            spaceNoteService.moveNotesToNotebook(myId, arrayOf(noteId), notebookId!!, requestListener)
        } else {
            spaceNoteService.updateNoteNotebook(myId, noteId, notebookId, requestListener)
        }
    }
}
