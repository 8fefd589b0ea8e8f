/*
 * Puts the last user of a change back into the avatar row, at the index it had in oldUsers, then
 * animates that position and records the new user list as current. Any open avatar popup is closed
 * first.
 */
package com.evernote.ui.note

import com.evernote.android.ce.event.UserInfo
import logging.core.Logger

class PortraitInsertRunnable(private val fragment: NoteRtePortraitFragment,
                             private val users: List<UserInfo>,
                             private val oldUsers: List<UserInfo>,
                             private val newUsers: List<UserInfo>) : Runnable {
    override fun run() {
        val window = fragment.popupWindow
        if (window != null && window.isShowing) {
            window.dismiss()
        }
        // users must be non-empty, since last() throws on an empty list.
        val info = users.last()
        // An old index past the current list size appends instead; for example, old index 5 with 3
        // current users adds at position 3.
        if (oldUsers.indexOf(info) < fragment.portraitAdapter.users.size) {
            fragment.portraitAdapter.users.add(oldUsers.indexOf(info), info)
        } else {
            fragment.portraitAdapter.users.add(info)
        }
        // The index is looked up after the insert, giving the first equal entry, and that position
        // drives the animation.
        val index = fragment.portraitAdapter.users.indexOf(info)
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "##### AwarenessChangeEvent changePortraits removePosition == $index")
        }
        fragment.portraitLayoutManager.startAnimation(RtePortraitLayoutManager.Operation.REMOVE, index)


        // currentUsers becomes newUsers, not the adapter list edited above.
        fragment.currentUsers = newUsers
    }
}
