/*
 * Wraps an input connection so the keyboard's edit calls are recorded rather than applied right
 * away. Each beginBatchEdit opens a list on a stack, and write calls are queued as pooled
 * ImeInputEvent objects in the innermost open list, or sent straight to target when none is open.
 * When a list closes, the input rules from RuleFactory may claim it; if none matches, its events
 * are replayed on target in order. Read calls, closing and swapping the target first flush pending
 * lists, subject to the keyboard resolved from the CeEventListener.
 */
package com.evernote.editor.ime

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.CompletionInfo
import android.view.inputmethod.CorrectionInfo
import android.view.inputmethod.ExtractedText
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.view.inputmethod.InputContentInfo
import android.view.inputmethod.InputMethodManager
import android.content.Context
import com.evernote.editor.ime.ImeInputEvent.EventType.*
import com.evernote.sync.context.CeEventListener
import com.evernote.sync.context.ImeKeyboard
import com.evernote.text.input.editor.ContentHolder
import com.evernote.text.input.rules.RuleProvider
import com.evernote.sync.context.SupportedImeKeyboard
import com.evernote.text.input.rules.InputRule
import com.evernote.text.input.rules.RuleFactory
import kotlin.reflect.KClass

@Suppress("unused")
class ImeInputConnection constructor(
    private var target: InputConnection,
    private val view: View,
    imeKeyboardResolver: CeEventListener
) : InputConnectionWrapper(target, false), ContentHolder {

    /**
     * Stack of open batches, innermost last; nested begin calls push new lists and each end call
     * pops one.
     */
    private val batches = mutableListOf<MutableList<ImeInputEvent>>()
    private val resolver by lazy(ResolverInitializer(imeKeyboardResolver))
    private val imeKeyboard by lazy(LazyThreadSafetyMode.NONE, SupportedKeyboardInitializer(this))
    private val inputEventHandlers by lazy(InputRulesInitializer(this, RuleFactory))
    private val inputMethodManager by lazy(InputMethodManagerInitializer(this))
    /**
     * Class of the rule that claimed the last batch while an outer batch was still open; it is
     * passed to the next rule match and reset to null after any replay or flush.
     */
    private var lastCommandClass: KClass<out InputRule>? = null

    override fun restartInput() {
        inputMethodManager.restartInput(view)
    }

    /**
     * The key-up is sent only if the view accepted the key-down, and the result is true only when
     * both were accepted.
     */
    override fun sendBackspace(): Boolean =
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) &&
            view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))

    /**
     * Bypasses the queue: the selection goes to target at once, then a backspace is sent through
     * the view.
     */
    override fun setSelectionAndProbe(start: Int, end: Int): Boolean {
        target.setSelection(start, end)
        return sendBackspace()
    }

    /**
     * Reads target directly without flushing, so queued edits are not yet in the returned text;
     * null becomes an empty string.
     */
    override fun getTextBeforeCursorOrEmpty(chars: Int): CharSequence = target.getTextBeforeCursor(chars, 0) ?: ""

    /**
     * Defaults to the innermost open batch; with no open batch the event runs on target
     * immediately.
     */
    private fun enqueue(event: ImeInputEvent, batch: MutableList<ImeInputEvent>? = batches.lastOrNull()) {
        if (batch != null) {
            batch += event
        } else {
            executeCommand(event)
        }
    }

    /**
     * Runs only when some batch is pending and either the keyboard requires flushing or force is
     * set. The stack is cleared before handling, so handleBatch sees no open batch and records no
     * rule class; each batch is then offered to the rules and replayed on target if none claims
     * it.
     */
    private fun flushCommands(method: String, force: Boolean) {
        val batchesSnapshot = batches.toList()
        if (batches.isNotEmpty() && (imeKeyboard.flushingCommandsRequired || force)) {
            batches.clear()
            batchesSnapshot.forEach { batch ->
                if (!handleBatch(batch)) {
                    batch.forEach(this::executeCommand)
                    EditEventPool.recycleAll(batch)
                }
            }
            lastCommandClass = null
        }
    }

    /**
     * Offers the batch to each rule in order, and the first whose matches returns true wins; the
     * batch is then recycled without replay. Returns false when no rule matches, leaving replay to
     * the caller.
     */
    private fun handleBatch(batch: MutableList<ImeInputEvent>): Boolean =
        inputEventHandlers.firstOrNull { handler ->
            handler.matches(batch, resolver, lastCommandClass)
        }?.let { handler ->
            EditEventPool.recycleAll(batch)
            // The rule class is kept only while an outer batch is still open around the one just
            // closed; at top level it becomes null.
            lastCommandClass = handler::class.takeIf { batches.isNotEmpty() }
            true
        } ?: false

    /**
     * Lint's API-level check is suppressed for calls such as deleteSurroundingTextInCodePoints and
     * commitContent on target.
     */
    @SuppressLint("NewApi")
    private fun executeCommand(event: ImeInputEvent): Boolean =
        try {
            when (event.type) {
                BEGIN_BATCH_EDIT -> target.beginBatchEdit()
                END_BATCH_EDIT -> target.endBatchEdit()
                SET_SELECTION -> target.setSelection(event.first, event.second)
                DELETE_SURROUNDING_TEXT -> target.deleteSurroundingText(event.first, event.second)
                FINISH_COMPOSING_TEXT -> target.finishComposingText()
                COMMIT_TEXT -> target.commitText(event.text, event.first)
                COMMIT_COMPLETION -> target.commitCompletion(event.completionInfo)
                SET_COMPOSING_REGION -> target.setComposingRegion(event.first, event.second)
                REQUEST_CURSOR_UPDATES -> target.requestCursorUpdates(event.first)
                DELETE_SURROUNDING_TEXT_IN_CODE_POINTS -> target.deleteSurroundingTextInCodePoints(
                    event.first,
                    event.second
                )
                SET_COMPOSING_TEXT -> target.setComposingText(event.text, event.first)
                CLEAR_META_KEY_STATES -> target.clearMetaKeyStates(event.first)
                PERFORM_PRIVATE_COMMAND -> target.performPrivateCommand(event.action, event.data)
                SEND_KEY_EVENT -> target.sendKeyEvent(event.keyEvent)
                COMMIT_CORRECTION -> target.commitCorrection(event.correctionInfo)
                // The content info is stored untyped in the event and cast back here; a failed
                // cast lands in the catch below.
                COMMIT_CONTENT -> target.commitContent(event.inputContentInfo as InputContentInfo, event.first, event.data)
                PERFORM_EDITOR_ACTION -> target.performEditorAction(event.first)
            }
        } catch (e: Throwable) {
            // Any throwable from target becomes false; callers replaying a batch ignore this
            // result and go on with the next event.
            false
        }

    /**
     * The new batch is pushed before BEGIN_BATCH_EDIT is queued, so the begin event is the first
     * entry of its own batch.
     */
    override fun beginBatchEdit(): Boolean {
        val batch = mutableListOf<ImeInputEvent>()
        batches += batch
        enqueue(ImeInputEvent.obtain(BEGIN_BATCH_EDIT), batch)
        return true
    }

    override fun clearMetaKeyStates(states: Int): Boolean {
        // Every queued write here reports true at once, because the real result is not known until
        // the event reaches target.
        enqueue(ImeInputEvent.obtain(CLEAR_META_KEY_STATES, states))
        return true
    }

    override fun closeConnection() {
        flushCommands("closeConnection", false)
        super.closeConnection()
    }

    override fun commitCompletion(text: CompletionInfo?): Boolean {
        enqueue(ImeInputEvent.obtain(COMMIT_COMPLETION, completionInfo = text))
        return true
    }

    override fun commitContent(inputContentInfo: InputContentInfo, flags: Int, opts: Bundle?): Boolean {
        enqueue(ImeInputEvent.obtain(COMMIT_CONTENT, flags, inputContentInfo = inputContentInfo, data = opts))
        return true
    }

    override fun commitCorrection(correctionInfo: CorrectionInfo?): Boolean {
        enqueue(ImeInputEvent.obtain(COMMIT_CORRECTION, correctionInfo = correctionInfo))
        return true
    }

    override fun commitText(text: CharSequence?, newCursorPosition: Int): Boolean {
        enqueue(ImeInputEvent.obtain(COMMIT_TEXT, newCursorPosition, text = text))
        return true
    }

    override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
        enqueue(ImeInputEvent.obtain(DELETE_SURROUNDING_TEXT, beforeLength, afterLength))
        return true
    }

    override fun deleteSurroundingTextInCodePoints(beforeLength: Int, afterLength: Int): Boolean {
        enqueue(ImeInputEvent.obtain(DELETE_SURROUNDING_TEXT_IN_CODE_POINTS, beforeLength, afterLength))
        return true
    }

    /**
     * Pops the innermost batch and appends END_BATCH_EDIT to it. Example: beginBatchEdit,
     * commitText("a", 1), endBatchEdit builds [BEGIN, COMMIT_TEXT, END]; if no rule claims it,
     * target receives beginBatchEdit, commitText("a", 1) and endBatchEdit in that order. With no
     * open batch, the end call goes straight to target.
     */
    override fun endBatchEdit(): Boolean {
        val currentBatch = batches.removeLastOrNull()
        enqueue(ImeInputEvent.obtain(END_BATCH_EDIT), currentBatch)
        if (currentBatch == null) {
            return true
        } else if (handleBatch(currentBatch)) {
            return true
        }

        currentBatch.forEach(this::executeCommand)
        EditEventPool.recycleAll(currentBatch)
        // After a replay, no rule class carries over to the next batch.
        lastCommandClass = null
        return true
    }

    override fun finishComposingText(): Boolean {
        enqueue(ImeInputEvent.obtain(FINISH_COMPOSING_TEXT))
        return true
    }

    override fun getCursorCapsMode(reqModes: Int): Int {
        // Each read below flushes first so pending edits reach target before its state is read,
        // but the flush is skipped unless the keyboard requires it.
        flushCommands("getCursorCapsMode", false)
        return super.getCursorCapsMode(reqModes)
    }

    override fun getExtractedText(request: ExtractedTextRequest?, flags: Int): ExtractedText? {
        flushCommands("getExtractedText", false)
        return super.getExtractedText(request, flags)
    }

    override fun getHandler(): Handler? {
        flushCommands("getHandler", false)
        return super.getHandler()
    }

    override fun getSelectedText(flags: Int): CharSequence? {
        flushCommands("getSelectedText", false)
        return super.getSelectedText(flags)
    }

    override fun getTextAfterCursor(length: Int, flags: Int): CharSequence? {
        flushCommands("getTextAfterCursor", false)
        return super.getTextAfterCursor(length, flags)
    }

    override fun getTextBeforeCursor(length: Int, flags: Int): CharSequence? {
        flushCommands("getTextBeforeCursor", false)
        return super<InputConnectionWrapper>.getTextBeforeCursor(length, flags)
    }

    override fun performContextMenuAction(id: Int): Boolean {
        flushCommands("performContextMenuAction", false)
        return super.performContextMenuAction(id)
    }

    override fun performEditorAction(editorAction: Int): Boolean {
        enqueue(ImeInputEvent.obtain(PERFORM_EDITOR_ACTION, editorAction))
        return true
    }

    override fun performPrivateCommand(action: String?, data: Bundle?): Boolean {
        enqueue(ImeInputEvent.obtain(PERFORM_PRIVATE_COMMAND, action = action, data = data))
        return true
    }

    override fun reportFullscreenMode(enabled: Boolean): Boolean {
        flushCommands("reportFullscreenMode", false)
        return super.reportFullscreenMode(enabled)
    }

    override fun requestCursorUpdates(cursorUpdateMode: Int): Boolean {
        enqueue(ImeInputEvent.obtain(REQUEST_CURSOR_UPDATES, cursorUpdateMode))
        return true
    }

    override fun sendKeyEvent(event: KeyEvent?): Boolean {
        enqueue(ImeInputEvent.obtain(SEND_KEY_EVENT, keyEvent = event))
        return true
    }

    override fun setComposingRegion(start: Int, end: Int): Boolean {
        enqueue(ImeInputEvent.obtain(SET_COMPOSING_REGION, start, end))
        return true
    }

    override fun setComposingText(text: CharSequence?, newCursorPosition: Int): Boolean {
        // With Gboard, pending batches are flushed even when the keyboard does not require it,
        // before the composing text is queued.
        if (imeKeyboard == SupportedImeKeyboard.GBOARD) {
            flushCommands("setComposingText Gboard", true)
        }
        enqueue(ImeInputEvent.obtain(SET_COMPOSING_TEXT, newCursorPosition, text = text))
        return true
    }

    override fun setSelection(start: Int, end: Int): Boolean {
        enqueue(ImeInputEvent.obtain(SET_SELECTION, start, end))
        return true
    }

    override fun setTarget(target: InputConnection?) {
        // Pending batches are flushed against the old target before it is swapped. A null target
        // reaches the wrapper, but this.target keeps the previous connection, so later events
        // still go there.
        flushCommands("setTarget", false)
        super.setTarget(target)
        if (target != null) {
            this.target = target
        }
    }

    private class ResolverInitializer(private val listener: CeEventListener) : () -> ImeKeyboard {
        override fun invoke(): ImeKeyboard = listener.currentKeyboard()
    }

    private class SupportedKeyboardInitializer(private val connection: ImeInputConnection) : () -> SupportedImeKeyboard {
        /**
         * Reads the connection's resolver, so the first use of imeKeyboard also asks the listener
         * for the current keyboard; after that the value stays fixed for this connection.
         */
        override fun invoke(): SupportedImeKeyboard = connection.resolver.toSupportedImeKeyboard()
    }

    private class InputRulesInitializer(
        private val connection: ImeInputConnection,
        private val provider: RuleProvider
    ) : () -> List<InputRule> {
        /**
         * Hands this connection to the rule provider, so the rules it creates can reach back into
         * it.
         */
        override fun invoke(): List<InputRule> = provider.createRules(connection)
    }

    private class InputMethodManagerInitializer(private val connection: ImeInputConnection) : () -> InputMethodManager {
        override fun invoke(): InputMethodManager =
            connection.view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }
}
