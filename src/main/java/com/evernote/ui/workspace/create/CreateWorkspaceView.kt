/*
 * View contract for workspace creation that emits CreateWorkspaceAction values as its UI events.
 */
package com.evernote.ui.workspace.create

import com.evernote.ui.UiEventView

interface CreateWorkspaceView : UiEventView<CreateWorkspaceAction>
