/*
 * Handles the server's reply to a request that creates a space with its notebooks while a SPACE
 * template is applied. On the conflict status it asks the space applier to try again under a
 * suffixed name, and on any other non-zero status it reports failure with a mapped message. On
 * success it stores the space and then its notebooks locally, in sequence, and then hands off to
 * SpaceApplyRunnable to continue the apply. Storage errors are reported as failure.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import app.velvitra.model.VelviTra
import app.velvitra.model.VelviTraNotebook
import app.db.repo.SpaceNotebookDao
import app.db.repo.VelviTraDao
import com.evernote.bezier.ClientUtils
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import com.evernote.util.CommonUtils
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.voicenote.R
import io.reactivex.ObservableSource
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import logging.core.Logger
import org.json.JSONArray
import java.util.ArrayList

/**
 * For applying template of type SPACE, we need create space and notebooks first.
 */
internal class CreateSpaceAndNotebooksConsumer<T : Any>(
    internal val spaceApplier: SpaceTemplateApplier?,
    internal val context: Context?,
    internal val notesArray: JSONArray?,
    private val notebooksArray: JSONArray?,
    val spaceName: String?,
    internal val callback: TemplateDataApplier.ApplyCallback?,
    internal val notebookList: ArrayList<*>
) : Consumer<T> {

    override fun accept(t: T) {
        // Casts the emitted item, so this consumer only fits streams of UpdateDataBean; any other
        // type throws ClassCastException here.
        t as UpdateDataBean
        if (t.commonResponse.status != 0) {
            // name conflict, we should generate a new one and then send again.
            if (t.commonResponse.status == 11029) {
                // Each conflict sends a new request under the incremented name, and this same path
                // handles its reply, so retries go on until a status other than the conflict comes
                // back.
                val newName = CommonUtils.incrementSuffix(spaceName)
                spaceApplier!!.applyToSpace(context, notesArray, notebooksArray, newName, callback)
            } else {//real failure, callback to caller.
                // A return of -1 means there is no specific message for this status, so the
                // generic failure string is used.
                val error = com.evernote.bezier.ClientUtils.getErrorMessageRes(t.commonResponse.status)
                    .takeIf { it != -1 } ?: R.string.apply_template_failed

                if (Logger.isLoggable(6, null)) {
                    Logger.log(
                        6,
                        null,
                        null,
                        "createSpaceAndNotebooks failed, error code is " + t.commonResponse.status
                    )
                }
                // Unlike the other failure reports, this one carries the attempted name and the
                // status code in its result.
                callback!!.onApplyResult(
                    false,
                    context?.getString(error),
                    TemplateSpaceApplyResult(null, spaceName, t.commonResponse.status)
                )
            }
        } else { // save the created space and its notebooks
            val space = t.space
            if (space == null) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "internal error, the server didn't create space.")
                }
                callback?.onApplyResult(false, context?.getString(R.string.apply_template_failed), null)
            } else {
                val notebooks = t.notebooks
                val velvitraNotebooks =
                    notebooks?.map {
                        VelviTraNotebook(it.guid, it.name, it.spaceId, null, null, null, null, null, true, false)
                    }
                // An error while saving the space becomes false rather than ending the stream, so
                // the notebooks are still saved. SpaceApplyRunnable runs only once the whole chain
                // completes without error, and the space row is owned by the applier account's
                // user id.
                VelviTraDao()
                    .saveItem(
                        VelviTra(
                            space.guid,
                            space.name,
                            null,
                            spaceApplier!!.account.getUserId().toString(),
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            false,
                            null
                        )
                    )
                    .onErrorReturnItem(false)
                    .flatMap(SaveNotebooksFunction(velvitraNotebooks), false, Int.MAX_VALUE)
                    .doOnComplete(SpaceApplyRunnable(this, space, notebooks))
                    .subscribe({ }, {
                        if (Logger.isLoggable(6, null)) {
                            Logger.log(6, null, null, "saving space notebooks failed: " + it)
                        }
                        callback?.onApplyResult(false, context?.getString(R.string.apply_template_failed), null)
                    })
            }
        }
    }

}

/** Saves the space's notebooks, once the space itself is saved. */
private class SaveNotebooksFunction(private val notebooks: List<VelviTraNotebook>?) :
    Function<Boolean, ObservableSource<Boolean>> {
    /**
     * The flag from the space save is ignored, so the notebooks are saved whether the space row
     * was stored or not; a null list is passed on as is.
     */
    override fun apply(spaceSaved: Boolean): ObservableSource<Boolean> = SpaceNotebookDao().saveAll(notebooks)
}
