package com.evernote.settings

import com.evernote.BooleanPref

interface WorkspaceFlagSet {
    val newWorkspacesFlag: BooleanPref
    val workspacesTooltipFlag: BooleanPref

    /**
     * Exposes the test-only Collect flags alongside these workspace flags.
     */
    fun test(): CollectFlagSet

    /** The flags under the names the drawer's tooltip reads. */
    fun spacesTooltipEnabled(): BooleanPref = workspacesTooltipFlag

    fun spacesEnabled(): BooleanPref = newWorkspacesFlag
}
