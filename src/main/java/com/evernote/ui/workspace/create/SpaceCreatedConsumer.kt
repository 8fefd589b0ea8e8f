/*
 * On any emitted value, records a space-created success event through the presenter's tracker and
 * ignores the value itself.
 */
package com.evernote.ui.workspace.create

import io.reactivex.functions.Consumer

internal class SpaceCreatedConsumer(
    private val presenter: CreateWorkspacePresenter
) : Consumer<Any> {
    override fun accept(t: Any) {
        presenter.tracker.trackEvent("space-created", "success", "1")
    }

}
