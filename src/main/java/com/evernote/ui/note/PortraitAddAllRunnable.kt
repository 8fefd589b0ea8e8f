/*
 * Prepends a batch of users to the avatar row: it closes any open popup, adds them at index 0,
 * drops duplicates, refreshes the adapter and starts the ADD animation at position 0.
 */
package com.evernote.ui.note

import com.evernote.android.ce.event.UserInfo

class PortraitAddAllRunnable(private val fragment: NoteRtePortraitFragment,
                             private val users: List<UserInfo>):Runnable {
    override fun run() {
        val window = fragment.popupWindow
        if (window != null && window.isShowing) {
            window.dismiss()
        }
        fragment.portraitAdapter.users
                .addAll(0, users)

        // distinct keeps first occurrences, so [B, C] with [A, B] prepended becomes [A, B, C].
        fragment.portraitAdapter.users = fragment.portraitAdapter.users.distinct().toMutableList()
        fragment.portraitAdapter.notifyDataSetChanged()

        fragment.portraitLayoutManager.startAnimation(RtePortraitLayoutManager.Operation.ADD, 0)

        fragment.currentUsers = fragment.portraitAdapter.users
    }
}
