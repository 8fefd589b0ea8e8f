/*
 * On a share click, shows a progress dialog, records a preference and builds a message-composer
 * intent, then tries to save drafts. If trySaveDrafts returns false, the intent starts right away;
 * otherwise ShareDraftCallback starts it after the save.
 */
package com.evernote.ui

import android.view.View
import com.evernote.bezier.ClientUtils

// --> Listener for share clicks
internal class ShareClickListener(val fragment: NewNoteFragment<*>) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.showProgressDialog(3415)
        ClientUtils.savePreference(fragment.mActivity, "action-bar-share-workchat", "action.tracker.share.note.workchat")

        val shareIntent = fragment.createMessageComposerIntent(null, 3825, true)
        if (!fragment.trySaveDrafts(false, false, ShareDraftCallback(this, shareIntent))) {
            fragment.dismissProgressDialog()
            fragment.startActivity(shareIntent)
        }
    }
}
