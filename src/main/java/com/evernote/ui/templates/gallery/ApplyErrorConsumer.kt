/*
 * Turns an error from an Rx template-apply chain into a logged throwable and a failed result, with
 * the localized failure text when a context exists and no result object.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import com.obnevio.voicenote.R
import io.reactivex.functions.Consumer
import logging.core.Logger

/**
 * Logs the error and reports the template application as failed.
 */
internal class ApplyErrorConsumer(
    val callback: TemplateDataApplier.ApplyCallback?,
    val context: Context?
) :
    Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        Logger.logIfLoggable(6, null, throwable, null)
        callback?.onApplyResult(false, context?.getString(R.string.apply_template_failed), null)
    }
}
