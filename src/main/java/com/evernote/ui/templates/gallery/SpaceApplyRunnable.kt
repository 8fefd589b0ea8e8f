/*
 * Creates the template notes inside a new space, then either reports the space as applied or goes
 * on to create its notebooks. When run as an Action, it hands the shared notes array to the space
 * applier. Its completion callback picks the next step from the notebooks list alone; the guid and
 * flag passed to onFinished are not used.
 */
package com.evernote.ui.templates.gallery

import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import com.obnevio.velvitra.bean.SpaceProto
import io.reactivex.functions.Action
import java.util.LinkedList
import logging.core.Logger

internal class SpaceApplyRunnable(
    private val state: CreateSpaceAndNotebooksConsumer,
    private val space: SpaceProto,
    private val notebooks: ArrayList<NotebookModel>?,
) : Action {

    override fun run() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "start creating notes for the space " + space.getGuid())
        }
        state.spaceApplier.applyNotes(state.context, space.getGuid(), state.notesArray, object : TemplateApplier.ApplyCallback {
            override fun onFinished(guid: String?, allDone: Boolean) {
                if (notebooks == null) {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null,
                            "the space has no space notebooks, so space template apply finished.")
                    }
                    state.callback.onApplyResult(true, null,
                        TemplateSpaceApplyResult(space.getGuid(), space.getName()))
                } else if (notebooks.isNotEmpty()) {
                    // The task gets its own LinkedList copy of the notebooks and is started by a
                    // direct run() call.
                    val task = state.spaceApplier.CreateSpaceTask(state.context, space.getGuid(), space.getName(),
                        LinkedList(notebooks), state.notebookList, state.callback)
                    task.run()
                } else {
                    state.callback.onApplyResult(true, null,
                        TemplateSpaceApplyResult(space.getGuid(), space.getName()))
                }
            }
        })
    }
}
