/*
 * A view that emits untyped UI events for WorkspaceDashboardPresenter to relay.
 */
package com.evernote.ui.workspace.detail

import com.evernote.ui.UiEventView

interface WorkspaceDashboardView : UiEventView<Any>
