/*
 * Commits the content holder for one GOOGLE_VOICE batch shape: a finished composition, then a
 * composing region, then composing text. Any other keyboard never matches.
 */
package com.evernote.text.input.rules

import com.evernote.text.input.editor.ContentHolder
import com.evernote.editor.ime.ImeInputEvent as EditEvent
import com.evernote.editor.ime.ImeInputEvent.EventType as Type
import com.evernote.sync.context.ImeKeyboard
import com.evernote.sync.context.SupportedImeKeyboard.GOOGLE_VOICE
import kotlin.reflect.KClass

/** A rule that matches a sequence fired by Google voice input that sets a one-character composing region.
 * Executes by committing. */
class SetComposingRegionRule(private val contentHolder: ContentHolder) : InputRule {
    override fun matches(events: List<EditEvent>, keyboard: ImeKeyboard, type: KClass<out InputRule>?): Boolean {
        return when(keyboard.toSupportedImeKeyboard()) {
            // The region must span exactly one character, for example first 4 and second 5. The
            // composing text must be null or empty, or have a first other than 1. Commit runs only
            // after all these checks pass, and its result is the match result.
            GOOGLE_VOICE -> events.size == 5 &&
                    events[0].kind == Type.BEGIN_BATCH_EDIT &&
                    events[1].kind == Type.FINISH_COMPOSING_TEXT &&
                    events[2].kind == Type.SET_COMPOSING_REGION &&
                    events[3].kind == Type.SET_COMPOSING_TEXT &&
                    events[4].kind == Type.END_BATCH_EDIT &&
                    events[2].first + 1 == events[2].second &&
                    (events[3].text.isNullOrEmpty() || events[3].first != 1) &&
                    contentHolder.commit()
            else -> false
        }
    }
}
