package com.evernote.settings

import com.evernote.AppPrefs

interface WorkspaceFlagSet {
    val newWorkspacesFlag: AppPrefs.BooleanPref
    val workspacesTooltipFlag: AppPrefs.BooleanPref

    /**
     * Exposes the test-only Collect flags alongside these workspace flags.
     */
    fun test(): CollectFlagSet
}
