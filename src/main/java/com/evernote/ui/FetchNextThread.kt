/*
 * Background step of a fetch-next message. It stops if the fragment is destroyed or the helper is
 * null or closed. It then requeries a chunked helper toward the main handler, or otherwise marks
 * the account's fetch state inactive.
 */
package com.evernote.ui

import com.evernote.ui.helper.NoteListHelper

class FetchNextThread(private val handler: MainHandler, private val cache: NoteListHelper?) : Thread() {
    override fun run() {
        if (handler.fragment.isDestroyed) return
        val helper = cache ?: return
        if (helper.isClosed()) return
        handler.fragment.hasHeader = false
        if (helper.isChunked()) {
            helper.requeryAllAsync(handler.fragment.mainHandler)
        } else {
            if (handler.fragment.mActivity != null) {
                handler.fragment.account.fetchState().setActive(false)
            }
        }
    }
}
