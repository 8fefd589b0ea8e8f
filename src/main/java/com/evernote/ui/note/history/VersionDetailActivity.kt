package com.evernote.ui.note.history

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity

/**
 * Hosts [VersionDetailFragment]; the launching intent's extras are its arguments. Started for a
 * result by the version list (request 2).
 */
class VersionDetailActivity : EvernoteFragmentActivity() {

    /** Like the version list, this screen opts out of the PIN lock. */
    override fun isPinLockable(): Boolean = false

    override fun createFragment(): EvernoteFragment = VersionDetailFragment().apply { arguments = intent.extras }

    override fun getGAName(): String = "VersionDetailActivity"
}
