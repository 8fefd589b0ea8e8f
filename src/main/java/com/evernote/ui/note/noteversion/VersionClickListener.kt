/*
 * Item click handler for the history list: tells HistoryListFragment which version row was picked,
 * then tracks the click with the note id and account user id.
 */
package com.evernote.ui.note.noteversion

import com.evernote.client.analytics.EventTracker2

class VersionClickListener internal constructor(private val fragment: HistoryListFragment) : HistoryListAdapter.ItemClickListener {
    override fun onItemClick(position: Int) {
        fragment.onVersionSelected(position)
        EventTracker2.trackEvent("RTE", "click_version_list", "", "note_id=" + fragment.getNoteId() + ",user_id=" + fragment.account.userId)
    }
}
