/*
 * Hosts a notebook fragment for the active account inside the stack layout. Once the fragment's
 * view exists, it passes the fragment this activity's launch intent. The screen can be locked
 * behind the PIN.
 */
package com.obnevio.notebookstack

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import com.evernote.bezier.ClientUtils
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.AppLocator as GlobalServices
import com.obnevio.voicenote.R

class NotebookStackActivity : EvernoteFragmentActivity() {

    override fun getLayoutId(): Int {
        return R.layout.redesign_activity_notebook_stack
    }

    override fun createFragment(): EvernoteFragment {
        return ClientUtils.newNotebookFragment(GlobalServices.accountManager().putAccountToBundle(Bundle(), account))
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun onFragmentViewCreated(fm: FragmentManager?, fragment: EvernoteFragment?, view: View?, savedInstanceState: Bundle?) {
        super.onFragmentViewCreated(fm, fragment, view, savedInstanceState)
        // Runs only after the fragment's view has been created, and is skipped when fragment is
        // null.
        fragment?.postIntentUpdate(intent)
    }

}
