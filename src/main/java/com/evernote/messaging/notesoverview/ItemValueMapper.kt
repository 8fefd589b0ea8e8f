/*
 * Casts each value to a ChangeSortOrder action and emits its reverse flag; any other type throws
 * ClassCastException.
 */
package com.evernote.messaging.notesoverview

import io.reactivex.functions.Function

internal object ItemValueMapper : Function<Any, Any> {
    override fun apply(changeSortOrder: Any): Any {
        return (changeSortOrder as SharedWithMeAction.ChangeSortOrder).reverse
    }
}
