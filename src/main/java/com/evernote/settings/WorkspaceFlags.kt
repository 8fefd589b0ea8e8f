/*
 * Holds the workspace preference flags: new workspaces default off, the tooltip defaults on, and
 * test() hands out the CollectFlags set.
 */
package com.evernote.settings

import com.evernote.BooleanPref
import com.evernote.StringPref

object WorkspaceFlags : WorkspaceFlagSet {
    override val newWorkspacesFlag = BooleanPref("HAS_NEW_WORKSPACES", false)
    override val workspacesTooltipFlag = BooleanPref("SHOULD_SHOW_WORKSPACES_TOOLTIP", true)
    private val searchContextBytesFlag = StringPref("SEARCH_CONTEXT_BYTES_INFO", null)

    override fun test(): CollectFlagSet = CollectFlags
}
