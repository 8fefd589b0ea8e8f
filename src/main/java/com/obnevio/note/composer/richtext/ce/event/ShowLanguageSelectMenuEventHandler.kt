/*
 * Turns the editor's list of code-block languages into a block menu on a SuperNoteFragment, with
 * one option per language.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CodeBlockLanguage
import com.evernote.android.ce.event.ShowLanguageSelectMenuEvent
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.note.menu.MenuOption
import app.note.wave.RichTextBridge

class ShowLanguageSelectMenuEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is ShowLanguageSelectMenuEvent

    override fun handle(ceEvent: CeEvent, context: EventContext) {
        if (ceEvent is ShowLanguageSelectMenuEvent && context.fragment is SuperNoteFragment) {
            // Each option captures ceEvent.pos and its own language; the fragment and event
            // arguments passed to the click lambda are ignored.
            context.fragment.showBlockMenu(ceEvent.languages.mapIndexed { index: Int, language: CodeBlockLanguage ->
                MenuOption(title = language.name) { fragment: SuperNoteFragment?, bridge: RichTextBridge?, event: CeEvent?, callback: ((String) -> Unit)? ->
                    callback?.invoke("codeblock_bottom_language")
                    bridge?.selectCodeBlockLanguage(ceEvent.pos, language.alias)
                }.apply {
                    // Marks the current language, e.g. index 1 of [A, B, C] makes B primary; an
                    // index outside the list marks none.
                    primary = index == ceEvent.index
                }
            }, ceEvent)
        }
    }
}
