/*
 * Recognises a one-character backward delete in the batch-edit shapes that different keyboards
 * send, and commits the content holder when one matches. A generic three-event shape is tried
 * first for every keyboard. Keyboard-specific shapes for GBOARD, GO_KEYBOARD and KIKA are tried
 * only if that shape does not match or its commit reports false. Conditions are chained with &&,
 * so prepare or commit runs only after every structural check has passed.
 */
package com.evernote.text.input.rules

import com.evernote.text.input.editor.ContentHolder
import com.evernote.editor.ime.ImeInputEvent as EditEvent
import com.evernote.editor.ime.ImeInputEvent.EventType as Type
import com.evernote.sync.context.ImeKeyboard
import com.evernote.sync.context.SupportedImeKeyboard.GBOARD
import com.evernote.sync.context.SupportedImeKeyboard.GO_KEYBOARD
import com.evernote.sync.context.SupportedImeKeyboard.KIKA
import kotlin.reflect.KClass

/** A rule that matches a deletion of one character before the cursor. Executes by committing. */
class DeleteSurroundingRule(private val contentHolder: ContentHolder): InputRule {
    override fun matches(events: List<EditEvent>, keyboard: ImeKeyboard, type: KClass<out InputRule>?): Boolean {
        // The delete counts must be 1 before and 0 after the cursor. Commit is evaluated last, so
        // a false commit falls through to the keyboard checks below.
        if (events.size == 3 &&
            events[0].kind == Type.BEGIN_BATCH_EDIT &&
            events[1].kind == Type.DELETE_SURROUNDING_TEXT &&
            events[2].kind == Type.END_BATCH_EDIT &&
            events[1].first == 1 &&
            events[1].second == 0 &&
            contentHolder.commit()) {
            return true
        }

        // Any other keyboard, including UNKNOWN, gets no second shape, and the rule fails.
        return when(keyboard.toSupportedImeKeyboard()) {
            // This is two alternatives joined by ||. The first is a four-event shape with a
            // finished composition before the delete. The second is a five-event shape that adds a
            // SET_SELECTION whose first equals its second, a collapsed cursor.
            GBOARD -> events.size == 4 &&
                    events[0].kind == Type.BEGIN_BATCH_EDIT &&
                    events[1].kind == Type.FINISH_COMPOSING_TEXT &&
                    events[2].kind == Type.DELETE_SURROUNDING_TEXT &&
                    events[3].kind == Type.END_BATCH_EDIT &&
                    events[2].first == 1 &&
                    events[2].second == 0 &&
                    contentHolder.commit() ||
                    events.size == 5 &&
                    events[0].kind == Type.BEGIN_BATCH_EDIT &&
                    events[1].kind == Type.FINISH_COMPOSING_TEXT &&
                    events[2].kind == Type.DELETE_SURROUNDING_TEXT &&
                    events[3].kind == Type.SET_SELECTION &&
                    events[4].kind == Type.END_BATCH_EDIT &&
                    events[2].first == 1 &&
                    events[2].second == 0 &&
                    events[3].first == events[3].second &&
                    contentHolder.commit()
            // Only the first delete's counts are checked; the second delete and the composing text
            // are matched by kind alone.
            GO_KEYBOARD -> events.size == 5 &&
                    events[0].kind == Type.BEGIN_BATCH_EDIT &&
                    events[1].kind == Type.DELETE_SURROUNDING_TEXT &&
                    events[2].kind == Type.DELETE_SURROUNDING_TEXT &&
                    events[3].kind == Type.SET_COMPOSING_TEXT &&
                    events[4].kind == Type.END_BATCH_EDIT &&
                    events[1].first == 1 &&
                    events[1].second == 0 &&
                    run {
                        // Prepare runs before commit once the shape matches, and the result is
                        // commit's.
                        contentHolder.prepare()
                        contentHolder.commit()
                    }
            // This uses the same shape and the same prepare-then-commit steps as GO_KEYBOARD.
            KIKA -> events.size == 5 &&
                    events[0].kind == Type.BEGIN_BATCH_EDIT &&
                    events[1].kind == Type.DELETE_SURROUNDING_TEXT &&
                    events[2].kind == Type.DELETE_SURROUNDING_TEXT &&
                    events[3].kind == Type.SET_COMPOSING_TEXT &&
                    events[4].kind == Type.END_BATCH_EDIT &&
                    events[1].first == 1 &&
                    events[1].second == 0 &&
                    run {
                        contentHolder.prepare()
                        contentHolder.commit()
                    }
            else -> false
        }
    }
}
