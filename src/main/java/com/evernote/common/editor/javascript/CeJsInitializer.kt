package com.evernote.common.editor.javascript

import io.reactivex.Observable

/** Gives the script that sets the editor page up; the bridge runs it before any command. */
interface CeJsInitializer {
    fun generateInitializer(): Observable<String>
}
