package com.evernote.ce.editor

/** Gets the address an editor is loaded from; an empty one means the editor's own address. */
interface UrlCallback {
    fun onUrl(url: String)
}
