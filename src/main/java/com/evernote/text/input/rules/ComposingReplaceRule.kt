/*
 * Recognises a three-event batch edit whose only change is an empty composing-text update. It
 * commits the content holder when a character sits before the cursor.
 */
package com.evernote.text.input.rules

import com.evernote.text.input.editor.ContentHolder
import com.evernote.editor.ime.ImeInputEvent as EditEvent
import com.evernote.editor.ime.ImeInputEvent.EventType as Type
import com.evernote.sync.context.ImeKeyboard
import kotlin.reflect.KClass

/** A rule that matches a batch edit setting empty composing text after a single character before the cursor.
 * Executes by committing. */
class ComposingReplaceRule(private val contentHolder: ContentHolder): InputRule {
    override fun matches(events: List<EditEvent>, keyboard: ImeKeyboard, type: KClass<out InputRule>?): Boolean {
        if (events.size != 3 ||
            events[0].kind != Type.BEGIN_BATCH_EDIT ||
            events[1].kind != Type.SET_COMPOSING_TEXT ||
            events[2].kind != Type.END_BATCH_EDIT) {
            return false
        }
        val text = events[1].text
        // Only an empty composing text with first equal to 1 passes, so the lookup below asks for
        // exactly one character.
        if (events[1].first != 1 || text == null || text.isNotEmpty()) {
            return false
        }
        val suffix = contentHolder.getTextBeforeCursor(text.length + 1)
        // A shorter result means the cursor is at the start, and the rule fails without
        // committing.
        if (suffix.length != text.length + 1 || !suffix.endsWith(text)) {
            return false
        }
        // The match result is whatever commit reports.
        return contentHolder.commit()
    }
}
