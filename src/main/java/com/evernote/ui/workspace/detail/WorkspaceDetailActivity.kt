/*
 * A pin-lockable activity whose fragment is a WorkspacePagerFragment; the activity hands its
 * launching intent to the fragment through extraIntent before returning it.
 */
package com.evernote.ui.workspace.detail

import android.content.Intent
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.workspace.detail.pager.WorkspacePagerFragment

class WorkspaceDetailActivity : EvernoteFragmentActivity() {
    override fun isPinLockable(): Boolean = true

    override fun createFragment(): EvernoteFragment =
        WorkspacePagerFragment().apply {
            extraIntent = intent
        }

    override fun getGAName(): String = "WorkspaceDetailActivity"
}
