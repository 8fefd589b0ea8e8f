/*
 * Matches two keyboard-specific sequences, and only when the lookup of ten characters before the
 * cursor comes back empty, meaning nothing precedes the cursor. It then commits the content
 * holder. Every other keyboard never matches. The text lookup runs only after the event shape has
 * matched.
 */
package com.evernote.text.input.rules

import com.evernote.text.input.editor.ContentHolder
import com.evernote.editor.ime.ImeInputEvent as EditEvent
import com.evernote.editor.ime.ImeInputEvent.EventType as Type
import com.evernote.sync.context.ImeKeyboard
import com.evernote.sync.context.SupportedImeKeyboard.CHEETAH
import com.evernote.sync.context.SupportedImeKeyboard.GOOGLE_VOICE
import kotlin.reflect.KClass

/** A rule that matches a deletion or a finished composition when no text is before the cursor. Executes by committing. */
class FinishComposingDeleteRule(private val contentHolder: ContentHolder): InputRule {
    override fun matches(events: List<EditEvent>, keyboard: ImeKeyboard, type: KClass<out InputRule>?): Boolean {
        return when(keyboard.toSupportedImeKeyboard()) {
            // The CHEETAH shape has no END_BATCH_EDIT. It is just a begin followed by a delete of
            // one character before the cursor and none after.
            CHEETAH -> events.size == 2 &&
                    events[0].kind == Type.BEGIN_BATCH_EDIT &&
                    events[1].kind == Type.DELETE_SURROUNDING_TEXT &&
                    events[1].first == 1 &&
                    events[1].second == 0 &&
                    contentHolder.getTextBeforeCursor(10).isEmpty() &&
                    contentHolder.commit()
            // GOOGLE_VOICE sends a batch holding only a finished composition.
            GOOGLE_VOICE -> events.size == 3 &&
                    events[0].kind == Type.BEGIN_BATCH_EDIT &&
                    events[1].kind == Type.FINISH_COMPOSING_TEXT &&
                    events[2].kind == Type.END_BATCH_EDIT &&
                    contentHolder.getTextBeforeCursor(10).isEmpty() &&
                    contentHolder.commit()
            else -> false
        }
    }
}
