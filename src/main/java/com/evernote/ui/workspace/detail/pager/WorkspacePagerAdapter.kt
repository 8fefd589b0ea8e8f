/*
 * Supplies the two pages of a workspace screen. Position 0 builds a detail fragment from the
 * intent, and position 1 builds a dashboard fragment whose arguments are the intent's extras. Page
 * titles are string resources read through the application context. Each access to
 * workspaceDetailFragment calls findFragment again, and returns null with a warning logged when
 * that lookup gives no detail fragment.
 */
package com.evernote.ui.workspace.detail.pager

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import logging.core.Logger
import com.evernote.Evernote
import com.evernote.adapter.EvernoteFragmentPagerAdapter
import com.evernote.ui.workspace.detail.WorkspaceDashboardFragment
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.obnevio.voicenote.R

class WorkspacePagerAdapter(
        fragmentManager: FragmentManager,
        mIntent: Intent
) : EvernoteFragmentPagerAdapter(fragmentManager) {

    /**
     * Fixed at two pages; getItem and getPageTitle handle only positions 0 and 1.
     */
    override fun getCount() = 2

    val workspaceDetailFragment: WorkspaceDetailFragment?
        get() = (findFragment(POS_WORKSPACE_DETAIL) as? WorkspaceDetailFragment) ?: run {
            // 5 = warning priority
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, null, "getWorkspaceDetailFragment - weak reference does not contain fragment; returning null")
            }
            null
        }

    override fun getItem(position: Int): Fragment =
            when (position) {
                POS_WORKSPACE_DETAIL -> WorkspaceDetailFragment.newInstance(intent)
                POS_DASHBOARD -> WorkspaceDashboardFragment().apply { arguments = intent.extras }
                else -> TODO()
            }

    override fun getPageTitle(position: Int): CharSequence =
            when (position) {
                POS_WORKSPACE_DETAIL -> context.getString(R.string.workspace_notes_notebooks)
                POS_DASHBOARD -> context.getString(R.string.workspace_dashboard)
                else -> TODO()
            }

    companion object {
        private const val POS_WORKSPACE_DETAIL = 0
        private const val POS_DASHBOARD = 1
    }

    private val intent = mIntent
    /**
     * Application context rather than an activity's, used only to read the page title strings.
     */
    private val context: Context = Evernote.getEvernoteApplicationContext()
}
