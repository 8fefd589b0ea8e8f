/*
 * Maps any Throwable to a failed SearchResult with empty notebook and note lists and a message
 * built from the error text, logging the error first if error-level logging is enabled.
 */
package com.evernote.ui.workspace.detail

import logging.core.Logger
import io.reactivex.functions.Function

private object ErrorStateMapper : Function<Throwable, Any> {
    override fun apply(t: Throwable): Any {
        // 6 = error priority
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, t, "XDXDXDXDXD error encountered")
        }
        return WorkspaceDetailState.SearchResult(false, emptyList(), emptyList(), "Error encountered ${t.message}")
    }
}
