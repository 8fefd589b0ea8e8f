/*
 * Handles the outcome of a request made while a template is applied. onStart calls the reader's
 * findGuidByName with the content and space GUID on the computation scheduler. It passes the
 * emitted title, a resolved target notebook and the notes to TemplateApplier, with a NoteApplyJob
 * that holds this callback. Lookup failures and API errors are logged and reported through the
 * apply callback as failure with a localized message. API error 11030 is the exception: it calls
 * applyNotes again with the content's suffix incremented.
 */
package com.evernote.ui.templates.gallery

import android.text.TextUtils
import com.evernote.util.incrementSuffix
import com.obnevio.voicenote.R
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import app.logging.tag.TagHolder
import e.s.q.error.ErrorHandler
import e.s.q.listener.RequestListener
import logging.core.Logger

class TemplateApplyCallback internal constructor(
    internal val applyParams: TemplateDataApplier.TemplateApplyParams
): RequestListener {

    override fun onStart() {
        // The emitted value is cast to String and serves as the title for both the space argument
        // and the NoteApplyJob, so it must be a String.
        applyParams.reader.findGuidByName(applyParams.content, applyParams.spaceGuid)
            .subscribeOn(Schedulers.computation())
            .subscribe(
                Consumer { title: Any ->
                    val spaceArgument = TemplateApplier.SpaceArgument(applyParams.spaceGuid, title as String)
                    // Without a target notebook, use the preset one, else the account's default notebook
                    val notebookTargets = if (applyParams.destination.notebookGuid.isNullOrEmpty()) {
                        when {
                            !TextUtils.isEmpty(TagHolder.getTag()) -> TagHolder.getTag()
                            else -> applyParams.applier.account.sessionInfo.defaultNotebook
                        }
                    } else {
                        applyParams.destination.notebookGuid
                    }
                    // The target notebook comes from the branch above. The space GUID passed here
                    // is the destination's, not the applyParams.spaceGuid used for the lookup.
                    TemplateApplier(
                        notebookTargets,
                        applyParams.notes,
                        applyParams.applier.account,
                        applyParams.context,
                        applyParams.destination.spaceGuid,
                        false,
                        NoteApplyJob(this@TemplateApplyCallback, title)
                    ).applyNext(spaceArgument)
                },
                Consumer { error: Throwable? ->
                    Logger.logThrowable(6, null, error, null)
                    // If the context is null, the failure message passed on is null too.
                    applyParams.callback.onApplyResult(false, applyParams.context?.getString(R.string.apply_template_failed), null)
                }
            )
    }

    override fun onError(e: ErrorHandler.ApiException) {
        // For code 11030 nothing is reported. Every input stays the same except the content, whose
        // suffix is incremented before applyNotes runs again.
        if (e.code == 11030) {
            TemplateDataApplier.applyNotes(
                applyParams.applier,
                applyParams.notes,
                applyParams.content.incrementSuffix(),
                applyParams.destination,
                applyParams.context,
                applyParams.callback
            )
        } else {
            // Any other code is logged and reported as failure with no result object.
            Logger.logThrowable(6, null, e, null)
            applyParams.callback.onApplyResult(false, applyParams.context?.getString(R.string.apply_template_failed), null)
        }
    }
}
