package com.evernote.ui.workspace.detail

import e.i.a.e.j_2
import io.reactivex.functions.Function

/**
 * Takes the event's text as a String.
 */
object TextChangeMapper : Function<j_2, String> {
    override fun apply(event: j_2) = event.a().toString()
}
