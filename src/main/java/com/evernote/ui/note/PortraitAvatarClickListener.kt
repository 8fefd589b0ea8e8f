/*
 * When any avatar is tapped, this hides the keyboard and opens a popup listing all portrait users
 * at popupAnchor. It stores the popup in fragment.popupWindow so the portrait runnables can
 * dismiss it, and logs an analytics event.
 */
package com.evernote.ui.note

import com.evernote.client.analytics.EventTracker2
import com.evernote.util.KeyboardUtils
import com.evernote.widget.PortraitPopupWindowUtil

class PortraitAvatarClickListener internal constructor(private val fragment: NoteRtePortraitFragment) : RtePortraitAdapter.ItemClickListener {

    override fun onItemClick(position: Int) {
        KeyboardUtils.hideKeyboard(fragment.mActivity)
        fragment.popupWindow = PortraitPopupWindowUtil.showPortraitPopup(fragment.requireContext(), fragment.popupAnchor, fragment.portraitAdapter.users)
        EventTracker2.trackEvent("RTE", "show_avatar_window", "", "note_id=" + fragment.noteGuid + ",user_id=" + fragment.account.userId)
    }
}
