package com.evernote.ui

import android.os.Bundle

/**
 * A screen fragment driven by a presenter: the presenter is made by [createPresenter] and created
 * with the fragment, the fragment (its view [V], which publishes the UI events [UiEvent]) is
 * attached to it from start to stop, and the presenter is destroyed with the fragment. Subclasses
 * read the presenter's [State] stream through [presenter].
 */
abstract class ObservableFragment<State : Any, UiEvent : Any, P : BaseUiPresenter<V>, V : UiEventView<UiEvent>> :
        EvernoteFragment() {

    /** Set in [onCreate]; reading it earlier throws. */
    lateinit var presenter: P
        private set

    abstract fun createPresenter(): P

    /** Called each time the view has just been attached to the presenter. */
    open fun onPlaceholder() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = createPresenter()
        presenter.create()
    }

    override fun onStart() {
        super.onStart()
        @Suppress("UNCHECKED_CAST")
        presenter.attachView(this as V)
        onPlaceholder()
    }

    override fun onStop() {
        presenter.detachView()
        super.onStop()
    }

    override fun onDestroy() {
        presenter.destroy()
        super.onDestroy()
    }
}
