/*
 * Displays a parsed note's audio size and duration in the callback's view holder, or reports an
 * error through the callback when no result came back.
 */
package com.evernote.ui.helper

internal class DurationSizeConsumer<T>(private val callback: EnmlMediaParser.ResultCallback?) : io.reactivex.functions.Consumer<Any?> {
    override fun accept(noteDurationAndSizeBean: Any?) {
        val beanRes = noteDurationAndSizeBean as NoteDurationAndSizeBean?
        if (beanRes != null && callback != null) {
            (callback as DurationErrorCallback).apply {
                NoteListAdapter.log.debug("show duration and size success  " + com.google.gson.Gson().toJson(noteDurationAndSizeBean), null)
                viewHolder.sizeText.text = beanRes.size
                viewHolder.durationText.text = beanRes.duration
            }
        } else if (callback != null) {
            (callback as DurationErrorCallback).onError("The desired result was not resolved")
        }
    }
}
