/*
 * Turns template callbacks into results for the holder's manager. Completion reports success for
 * the holder's account and clip record, and any result string is logged as the failure reason.
 */
package com.obnevio.clipper

import android.util.Log

internal class AbstractGenerationCallback(private val holder: NoteAbstractManager.AbstractCallbackHolder) : SummaryTemplate.TemplateCallback {
    override fun onDone() {
        if (Log.isLoggable(holder.manager.loggerTag, Log.INFO)) {
            Log.i(holder.manager.loggerTag, "Generate abstract for note ${holder.clipInfo.guid} successfully!")
        }
        // Passing true marks success; the account and clip record come from the holder unchanged.
        holder.manager.onAbstractGenerated(true, holder.account, holder.clipInfo)
    }

    override fun onResult(result: String?) {
        if (Log.isLoggable(holder.manager.loggerTag, Log.INFO)) {
            Log.i(holder.manager.loggerTag, "Failed to generate abstract for note ${holder.clipInfo.guid}, reason: $result")
        }
        holder.manager.onAbstractGenerated(false, holder.account, holder.clipInfo)
    }
}
