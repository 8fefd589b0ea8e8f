/*
 * Describes one dashboard state: the workspace guid, the loaded URL, connectivity and any error.
 */
package com.evernote.ui.workspace.detail

data class WorkspaceDashboardState(
    val guid: String,
    val url: String? = null,
    val online: Boolean = true,
    val error: Throwable? = null
)
