/*
 * Takes two successive Search events and returns the newer one, marked for delayed searching only
 * when its entered text differs from the older one's.
 */
package com.evernote.ui.workspace.detail

import com.evernote.ui.workspace.detail.WorkspaceDetailEvent.Search
import io.reactivex.functions.BiFunction

object ChangedStateSelector : BiFunction<Search, Search, Search?> {
    override fun apply(old: Search, new: Search): Search =
        when (old.enteredText != new.enteredText) {
            true -> new.copy(delaySearch = true)
            else -> new
        }
}
