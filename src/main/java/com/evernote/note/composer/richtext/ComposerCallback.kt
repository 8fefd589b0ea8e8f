/*
 * Single-method callback that receives a RichTextComposerCe to act on.
 */
package com.evernote.note.composer.richtext

interface ComposerCallback {
    fun apply(richTextComposerCe: RichTextComposerCe)
}
