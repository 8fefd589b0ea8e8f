/*
 * Holds one menu entry: its title and the action to run. The action receives the fragment, the
 * editor, the triggering event and an optional logging callback, and any of these may be null.
 */
package com.obnevio.supernote.note.menu

import app.note.wave.RichTextBridge
import com.evernote.android.ce.event.CeEvent
import com.obnevio.supernote.note.SuperNoteFragment

open class MenuOption {
    @Suppress("MemberVisibilityCanBePrivate")
    val titleRes: Int

    @Suppress("MemberVisibilityCanBePrivate")
    val title: String?
    var enabled: Boolean = true
    var primary: Boolean = false
    val action: (SuperNoteFragment?, RichTextBridge?, CeEvent?, ((String) -> Unit)?) -> Unit

    /**
     * title is set to null here, so the adapter falls back to titleRes.
     */
    constructor(titleRes: Int, optionClick: (SuperNoteFragment?, RichTextBridge?, CeEvent?, ((String) -> Unit)?) -> Unit) {
        this.titleRes = titleRes
        this.title = null
        this.action = optionClick
    }

    constructor(title: String?, optionClick: (SuperNoteFragment?, RichTextBridge?, CeEvent?, ((String) -> Unit)?) -> Unit) {
        // -1 marks that no string resource is used and that title holds the text directly.
        this.titleRes = -1
        this.title = title
        this.action = optionClick
    }
}
