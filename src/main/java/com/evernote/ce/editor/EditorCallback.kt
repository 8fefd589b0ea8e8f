/*
 * Result channel for an editor load: a file URI on success, or a bare error.
 */
package com.evernote.ce.editor

interface EditorCallback {
    fun onSuccess(path: String)
    fun onError()
}
