/*
 * Gives implementers a way to expose a WorkspaceDetailComponent builder as their actions.
 */
package com.evernote.ui.workspace.detail

interface DetailActionProvider {
    val actions: WorkspaceDetailComponent.Builder
}
