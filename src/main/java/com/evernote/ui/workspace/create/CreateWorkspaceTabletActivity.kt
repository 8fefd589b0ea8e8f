/*
 * Same screen as its parent, but it inflates the tablet layout.
 */
package com.evernote.ui.workspace.create

import com.obnevio.voicenote.R

class CreateWorkspaceTabletActivity : CreateWorkspaceActivity() {
    override fun getLayoutId(): Int = R.layout.activity_create_workspace_tablet
}
