/*
 * Logs each editor it receives; EditorManager subscribes it behind distinctUntilChanged, so
 * repeated values are not logged.
 */
package com.evernote.di.factory

import io.reactivex.functions.Consumer

internal object EditorChangeLogger : Consumer<Editor> {
    override fun accept(t: Editor) {
        if (logging.core.Logger.isLoggable(4, null)) {
            logging.core.Logger.log(4, null, null, "Editor changed to $t")
        }
    }
}
