package com.evernote.ui.workspace.list

import io.reactivex.functions.Function

class SearchErrorMapper : Function<Throwable, WorkspacesListPresenter.SearchState> {

    /**
     * Returning a state instead of rethrowing ends only this inner search. The outer switchMap
     * stream keeps running.
     */
    override fun apply(throwable: Throwable): WorkspacesListPresenter.SearchState {
        // 6 is the error log level
        if (p.a.b.a(6, null)) {
            p.a.b.d(6, null, throwable, "XDXDXDXDXD error encountered")
        }
        // Clears the results, so the error shows on an empty list.
        return WorkspacesListPresenter.SearchState(false, emptyList(),
                "Error encountered ${throwable.message}")
    }
}
