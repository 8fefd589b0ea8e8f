/*
 * Turns a dashboard URL into an online WorkspaceDashboardState for the stored guid.
 */
package com.evernote.ui.workspace.detail

import io.reactivex.functions.Function

class OnlineStateMapper(
    private val guid: String
) : Function<String, WorkspaceDashboardState> {
    override fun apply(t: String) = WorkspaceDashboardState(guid, t, true)
}
