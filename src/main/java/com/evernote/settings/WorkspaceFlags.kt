package com.evernote.settings

import com.evernote.AppPrefs

object WorkspaceFlags : WorkspaceFlagSet {
    /**
     * New workspaces start unflagged, while the tooltip shows until this pref is set to false.
     */
    override val newWorkspacesFlag = AppPrefs.BooleanPref("HAS_NEW_WORKSPACES", false)
    override val workspacesTooltipFlag = AppPrefs.BooleanPref("SHOULD_SHOW_WORKSPACES_TOOLTIP", true)
    private val searchContextBytesFlag = AppPrefs.StringPref("SEARCH_CONTEXT_BYTES_INFO", null)

    override fun test(): CollectFlagSet = CollectFlags
}
