package com.evernote.ui.workspace.detail

/**
 * The part of the app graph that serves the workspace detail screen; a [DetailActionProvider]
 * hands out its [Builder].
 */
interface WorkspaceDetailComponent {

    interface Builder {
        fun build(): WorkspaceDetailComponent
    }
}
