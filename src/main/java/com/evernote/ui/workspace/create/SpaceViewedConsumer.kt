/*
 * On any emitted value, records a space-viewed success event through the presenter's tracker and
 * ignores the value itself.
 */
package com.evernote.ui.workspace.create

import io.reactivex.functions.Consumer

internal class SpaceViewedConsumer(
    private val presenter: CreateWorkspacePresenter
) : Consumer<Any> {
    override fun accept(t: Any) {
        presenter.tracker.trackEvent("space-viewed", "success", "1")
    }
}
