/*
 * Hosts the workspace members fragment under a toolbar with an up button. The intent's extras are
 * passed to the fragment unchanged, so the workspace guid it needs must travel in the starting
 * intent.
 */
package com.evernote.ui.workspace.members

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.voicenote.R
import java.util.logging.Logger

class WorkspaceMembersActivity : EvernoteFragmentActivity() {
    override fun isPinLockable(): Boolean {
        return true
    }

    lateinit var membersToolbar: Toolbar

    override fun createFragment(): EvernoteFragment {
        val intent = this.intent
        val fragment = WorkspaceMembersFragment()
        // The fragment reads EXTRA_WORKSPACE_GUID from these arguments and fails without it.
        fragment.arguments = intent.extras
        return fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if getLayoutId's layout has no R.id.toolbar view.
        findViewById<Toolbar>(R.id.toolbar)!!.apply {
            membersToolbar = this
            title = getString(R.string.workspace_members)

        }.also { setSupportActionBar(it) }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

    }

    override fun getGAName(): String {
        return "WorkspaceMembersActivity"
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_shell_workspace_members
    }
    companion object {
        private val logger = Logger.getLogger(WorkspaceMembersActivity::class.java.simpleName)
    }
}
