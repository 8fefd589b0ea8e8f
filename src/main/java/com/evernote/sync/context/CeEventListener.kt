package com.evernote.sync.context

/** Tells the editor's web view which keyboard the user types with, when it opens an input connection. */
fun interface CeEventListener {
    fun currentKeyboard(): ImeKeyboard
}
