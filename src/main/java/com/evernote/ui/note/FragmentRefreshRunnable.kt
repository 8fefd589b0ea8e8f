/*
 * Refreshes the fragment with a new user list. It closes any open popup, restarts the layout
 * manager with no pending operation, redraws the adapter, then hands the list to refreshView.
 */
package com.evernote.ui.note

import com.evernote.android.ce.event.UserInfo

class FragmentRefreshRunnable(
    private val fragment: NoteRtePortraitFragment,
    private val items: MutableList<UserInfo>,
) : Runnable {
    override fun run() {
        if (fragment.popupWindow != null && fragment.popupWindow?.isShowing == true) {
            fragment.popupWindow?.dismiss()
        }
        fragment.layoutManager.startAnimation(RtePortraitLayoutManager.Operation.NONE, 0)
        fragment.adapter.notifyDataSetChanged()
        fragment.refreshView(items)
    }

}
