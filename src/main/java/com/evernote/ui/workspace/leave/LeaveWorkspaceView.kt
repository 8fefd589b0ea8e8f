/*
 * A view need only expose the UI events the presenter consumes.
 */
package com.evernote.ui.workspace.leave

import com.evernote.ui.UiEventView

interface LeaveWorkspaceView : UiEventView<LeaveWorkspaceUiEvent>
