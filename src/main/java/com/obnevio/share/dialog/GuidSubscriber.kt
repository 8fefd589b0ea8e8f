package com.obnevio.share.dialog

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Takes the (space id, space notebook) of the shared note: a note of a shared space cannot go to
 * the home page, so its entry is hidden; other notes ask the server whether they are published.
 */
internal class GuidSubscriber(private val guid: String) : Observer<Pair<String, String>> {

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(spaceAndNotebook: Pair<String, String>) {
        ShareNoteDialog.updateHomepageLayout(guid, spaceAndNotebook.first.isNotEmpty())
    }

    override fun onError(e: Throwable) {
        ShareNoteDialog.updateHomepageLayout(guid, true)
    }

    override fun onComplete() {}
}
