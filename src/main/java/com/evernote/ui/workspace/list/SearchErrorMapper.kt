/*
 * Turns a failed search into a finished SearchState with no results and an error text that
 * includes the throwable's message, logging the throwable first when error logging is enabled.
 */
package com.evernote.ui.workspace.list

import io.reactivex.functions.Function
import logging.core.Logger

class SearchErrorMapper : Function<Throwable, WorkspacesListPresenter.SearchState> {

    override fun apply(throwable: Throwable): WorkspacesListPresenter.SearchState {
        // 6 is the error log level
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, throwable, "XDXDXDXDXD error encountered")
        }
        return WorkspacesListPresenter.SearchState(false, emptyList(),
                "Error encountered ${throwable.message}")
    }
}
