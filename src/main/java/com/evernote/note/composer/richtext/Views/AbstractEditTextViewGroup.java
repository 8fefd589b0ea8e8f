/*
 * Shared behaviour for a composer block that wraps an EvernoteEditText and sits as one child among
 * sibling blocks in a container ViewGroup. Key handling finds neighbouring blocks by child index
 * and reads each one's ComposerView from the child's tag, then merges, replaces, splits or removes
 * blocks. Structural edits are wrapped in beginGroup/endGroup on the UndoManager from
 * undoProvider. The TextWatcher added by attachUndoTracking records every recorded text change as
 * a TextReplaceUndoAction, and undoAction/redoAction replay those actions on this editor.
 * Clipboard hooks rewrite copied or cut spans, and pasted note links are converted in the
 * background before they are inserted.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import app.text.TextHelpers;
import com.evernote.asynctask.AsyncCallback;
import com.evernote.asynctask.EvernoteLinkConversionAsyncTask;
import com.evernote.client.AbstractAccount;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.note.composer.richtext.ComposerSpanTracker;
import com.evernote.note.composer.richtext.EvernoteDecryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteImageSpan;
import com.evernote.note.composer.richtext.EvernoteReadOnlySpan;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerFacade;
import com.evernote.note.composer.richtext.SpanUtils;
import com.evernote.note.composer.undo.TextReplaceUndoAction;
import com.evernote.note.composer.undo.UndoAction;
import com.evernote.note.composer.undo.UndoManager;
import com.evernote.publicinterface.NoteLinkUtils;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.widget.EvernoteEditText;

public abstract class AbstractEditTextViewGroup implements ComposerView {

    /**
     * Built once in the static block, with the simple class name used as both name and marker.
     */
    protected static final TaggedLogger log;

    static {
        String simpleName = AbstractEditTextViewGroup.class.getSimpleName();
        log = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
    }

    /**
     * Set from System.nanoTime() at construction; setCreationTime and the table factory's restore
     * path overwrite it with a saved value.
     */
    protected long creationTime;

    protected Context context;

    protected ViewGroup container;

    /**
     * Assigned by attachUndoTracking; insertView, replaceView, swapView and the merge path of
     * delete call getUndoManager on it without a null check, so that method must run first.
     */
    protected RichTextComposerFacade undoProvider;

    /**
     * Only set when the context is a NewNoteActivity; while it is null, pasted note links are not
     * converted and processPastedSpans passes no account, so no link is rewritten.
     */
    protected NewNoteFragment fragment = null;

    /**
     * Factory for the plain block that receives leftover text after a non-text block is inserted,
     * and that list-style blocks are replaced with on delete.
     */
    protected ViewGroupFactory defaultFactory;

    protected EvernoteEditText editText;

    protected ImageView imageView;

    /**
     * Once true, later setContent calls skip adding click handlers to encrypted spans.
     */
    protected boolean spansProcessed;

    protected RichTextComposer.SpanClickListener clickListener;

    /**
     * The factory that built this block; insertView compares against it to decide whether an
     * emptied block is kept, and setContent detaches its textWatcher while setting text.
     */
    protected ViewGroupFactory textFactory = null;

    /**
     * When the context is a NewNoteActivity, its main fragment is cast to NewNoteFragment.
     */
    public AbstractEditTextViewGroup(Context context, ViewGroup root) {
        this.context = context;
        container = root;
        if (context instanceof NewNoteActivity) {
            fragment = (NewNoteFragment) ((NewNoteActivity) context).getMainFragment();
        }
        creationTime = System.nanoTime();
    }


    /**
     * Returns null to let the editor apply the delete normally, or a ViewGroupResult whose flag
     * tells whether the key was consumed and which block should take over. Only a caret at offset
     * 0 with nothing selected can remove or merge blocks; the first child is kept when it is a
     * plain text block.
     */
    @Override
    public ViewGroupResult handleDeleteKeyPress2() {

        final EvernoteEditText editText = getEditText();
        final int selStart = editText.getSelectionStart();
        final int selEnd = editText.getSelectionEnd();

        Editable editable = editText.getText();
        EvernoteReadOnlySpan[] spans = editable.getSpans(selStart, selEnd, EvernoteReadOnlySpan.class);
        // A read-only span at the selection blocks the delete unless the caret sits exactly at
        // that span's start: with a span over 3..8, a caret at 5 or a selection 3..6 is consumed,
        // while a caret at 3 falls through.
        if (spans != null && spans.length > 0) {
            // consume this event
            if (selStart != selEnd) {
                return new ViewGroupResult(true, this);

            } else if (editable.getSpanStart(spans[0]) != selStart) {
                return new ViewGroupResult(true, this);
            }
        }

        // only handle delete with the cursor at the start of the view
        if (!((selStart == 0) && (selEnd == selStart))) {
            return null;
        }

        // Position of this block among its siblings; it is looked up again at each call because
        // blocks move as others are added or removed.
        final int viewIndex = container.indexOfChild(getRootView());
        if (viewIndex == 0) {
            if ("EditTextViewGroup".equals(getTypeName())) {
                // don't delete first view
                return null;
            }
        }

        ComposerView prevView = null;

        // The previous sibling's tag is cast to ComposerView; a failed cast is logged and leaves
        // prevView null, which the branches below treat as having no previous block.
        try {
            if (viewIndex > 0) {
                // find previous view group
                prevView = (ComposerView) container.getChildAt(viewIndex - 1).getTag();
            }

        } catch (Exception e) {
            log.error("handleDeleteKeyPress()", e);
        }

        // Decided by type name, not by hasTextEditor, so subclasses with an editor but another
        // type name take the later branches.
        boolean isTextEditor = "EditTextViewGroup".equals(getTypeName());

        // Merge: this block is removed and its text is appended to the previous editor, with the
        // caret at the old end of the previous text. For example, "abc" followed by "de" gives
        // "abcde" with the caret at 3. Grouping makes the whole merge undo as one step.
        if ((prevView != null) && prevView.hasTextEditor() && isTextEditor) {
            UndoManager undoManager = undoProvider.getUndoManager();
            if (undoManager != null) {
                undoManager.beginGroup();
            }
            // remove view
            container.removeView(getRootView());
            prevView.focusRootView();
            if (prevView.hasTextEditor()) {
                // edit text views are merged
                EvernoteEditText prevEditText = prevView.getEditText();
                int cursorPos = -1;
                Editable prevEditable = null;
                if (prevEditText != null) {
                    prevEditable = prevEditText.getText();
                    cursorPos = prevEditable.length();
                }
                if (hasTextEditor()) {
                    Spannable edited = this.editText.getText();
                    if (edited.length() > 0) {
                        // appendSpannable ignores whitespace-only text, so a blank block
                        // disappears without adding anything.
                        prevView.appendSpannable(edited);
                    }
                }
                if (prevEditText != null) {
                    if (cursorPos < 0) {
                        cursorPos = prevEditable.length();
                    }
                    prevEditText.setSelection(cursorPos, cursorPos);
                }
            }
            if (undoManager != null) {
                undoManager.endGroup();
            }
        } else if (isTextEditor || (!(this instanceof ToDoViewGroup) && !(this instanceof BulletViewGroup))) {

            // A deletable previous block is handed to the listener as pending and the key is
            // consumed; clickListener must be a NewNoteFragment.EditorCallbacks here.
            if ((prevView != null) && prevView.canDelete()) {
                ((NewNoteFragment.EditorCallbacks) clickListener).onPendingView(prevView);
                return new ViewGroupResult(true, prevView);
            }

            // Otherwise this block is dropped only if it is blank after trimming, and the result
            // reports the key as not consumed.
            if (TextUtils.isEmpty(editText.getText().toString().trim())) {
                container.removeView(getRootView());
            }

            if (prevView != null) {
                prevView.focusRootView();
            }
            return new ViewGroupResult(false, prevView);

        } else {
            // To-do and bullet items are turned into a defaultFactory block in the same position,
            // keeping their text when both blocks have editors.
            prevView = replaceView(context, container, defaultFactory);
        }

        prevView.focusRootView();
        return new ViewGroupResult(true, prevView);
    }

    /**
     * No replace handling here; null is returned.
     */
    @Override
    public ViewGroupResult getReplaceResult(ViewGroupFactory replaceFactory) {
        return null;
    }

    /**
     * No split handling here; null is returned.
     */
    @Override
    public ViewGroupResult getSplitResult(ViewGroupFactory splitFactory) {
        return null;
    }

    /**
     * Enter in a blank block (whitespace only) replaces it with a block from replaceFactory;
     * otherwise the text is split at the caret into a new textFactory block, so "ab|cd" leaves
     * "ab" here and moves "cd" into the new block.
     */
    @Override
    public ViewGroupResult handleEnterKeyPress(ViewGroupFactory replaceFactory) {
        ComposerView choice;
        if (TextUtils.isEmpty(getEditText().getText().toString().trim())) {
            choice = replaceView(context, container, replaceFactory);
        } else {
            choice = insertNextView(context, container);
        }
        return new ViewGroupResult(true, choice);
    }


    /**
     * Works on a copy of the clipboard data. It removes the characters of encrypted text that are
     * under read-only spans, unwraps decrypted text (keeping its characters but dropping
     * highlight, read-only and decrypted spans), and removes read-only characters under image
     * spans. It also replaces note links with public URLs. If anything changed, it posts a
     * ClipboardUpdateRunnable holding the rewritten copy after 1000 ms. The result is always
     * false, and any throwable is logged.
     */
    protected boolean processPastedSpans(SpannableStringBuilder data) {

        try {
            final AbstractAccount account = (fragment != null) ? fragment.getAccount() : null;

            boolean changes = false;

            final SpannableStringBuilder text = new SpannableStringBuilder(data);

            EvernoteEncryptedTextSpan[] encSpans = text.getSpans(0, text.length(), EvernoteEncryptedTextSpan.class);
            if (encSpans != null && encSpans.length > 0) {
                // remove
                for (EvernoteEncryptedTextSpan enc : encSpans) {
                    // Span bounds are re-read inside the loop because each replace shifts the
                    // offsets of the spans after it.
                    EvernoteReadOnlySpan[] ros = text.getSpans(text.getSpanStart(enc), text.getSpanEnd(enc), EvernoteReadOnlySpan.class);
                    for (EvernoteReadOnlySpan ro : ros) {
                        text.replace(text.getSpanStart(ro), text.getSpanEnd(ro), "");
                    }
                }
                changes = true;
            }

            EvernoteDecryptedTextSpan[] decSpans = text.getSpans(0, text.length(), EvernoteDecryptedTextSpan.class);
            if (decSpans != null && decSpans.length > 0) {
                // remove
                for (EvernoteDecryptedTextSpan dec : decSpans) {
                    int start = text.getSpanStart(dec);
                    int end = text.getSpanEnd(dec);
                    // Spans are looked up only within the decrypted span's own range, so
                    // formatting elsewhere in the copy is left alone.
                    BackgroundColorSpan[] bcs = text.getSpans(start, end, BackgroundColorSpan.class);
                    for (BackgroundColorSpan bc : bcs) {
                        text.removeSpan(bc);
                    }
                    EvernoteReadOnlySpan[] ros = text.getSpans(start, end, EvernoteReadOnlySpan.class);
                    for (EvernoteReadOnlySpan ro : ros) {
                        text.removeSpan(ro);
                    }
                    text.removeSpan(dec);
                }
                changes = true;
            }

            EvernoteImageSpan[] imgSpans = text.getSpans(0, text.length(), EvernoteImageSpan.class);
            if (imgSpans != null && imgSpans.length > 0) {
                // remove
                for (EvernoteImageSpan img : imgSpans) {
                    EvernoteReadOnlySpan[] ros = text.getSpans(text.getSpanStart(img), text.getSpanEnd(img), EvernoteReadOnlySpan.class);
                    for (EvernoteReadOnlySpan ro : ros) {
                        text.replace(text.getSpanStart(ro), text.getSpanEnd(ro), "");
                    }
                }
                changes = true;
            }

            URLSpan[] urlSpans = text.getSpans(0, text.length(), URLSpan.class);
            if (urlSpans != null && urlSpans.length > 0) {
                for (URLSpan span : urlSpans) {
                    String url = span.getURL();
                    // Only links with this prefix are converted, and only when an account is
                    // known; a null conversion leaves the link as it is.
                    if ((account != null) && (url != null) && url.startsWith("evervoicenote:///view")) {
                        String convertedNoteUrl = NoteLinkUtils.convertNoteLinkToPublicUrl(account, url);
                        if (convertedNoteUrl != null) {
                            // The span is removed before its text is replaced by the URL string,
                            // so the result is plain text, not a link.
                            int spanStart = text.getSpanStart(span);
                            int spanEnd = text.getSpanEnd(span);
                            text.removeSpan(span);
                            text.replace(spanStart, spanEnd, convertedNoteUrl);
                            changes = true;
                        }
                    }
                }
            }

            if (changes) {
                editText.postDelayed(new ClipboardUpdateRunnable(this, text), 1000L);
            }

        } catch (Throwable e) {
            log.error("copy", e);
        }
        return false;
    }

    /**
     * The composer is stored even when there is no editor, so structural edits can still reach the
     * undo manager; the watcher is attached only if editText exists, and each call adds another
     * watcher.
     */
    public void attachUndoTracking(final RichTextComposerFacade composer) {
        undoProvider = composer;
        if (editText == null) {
            return;
        }

        // Pairs each beforeTextChanged with the following onTextChanged to capture the replaced
        // range and the text that replaced it; a null beforeSpan marks a change that should not be
        // recorded.
        class UndoTextWatcher implements TextWatcher {

            private Spannable beforeSpan = null;
            private Spannable afterSpan;
            private int selectionBefore;
            private int selectionAfter;


            public UndoTextWatcher() {
            }


            @Override
            public void afterTextChanged(Editable s) {
            }

            /**
             * Snapshots the count characters about to be replaced, plus the caret, only while the
             * undo manager is recording. Typing "x" at offset 4 gives start 4 and count 0, so
             * beforeSpan is empty.
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeSpan = null;
                final UndoManager undoManager = undoProvider.getUndoManager();
                if ((undoManager != null) && undoManager.isRecording()) {
                    // save span + selection
                    beforeSpan = (Spannable) s.subSequence(start, start + count);
                    selectionBefore = Selection.getSelectionEnd(s);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records the inserted range (for the same "x" example, "x" at 4) together with
                // the block's current index, so the action can find this block again.
                afterSpan = null;
                final UndoManager undoManager = undoProvider.getUndoManager();
                if ((beforeSpan != null) && (undoManager != null) && undoManager.isRecording()) {
                    afterSpan = (Spannable) s.subSequence(start, start + count);
                    selectionAfter = Selection.getSelectionEnd(s);

                    int rvgIndex = container.indexOfChild(getRootView());
                    boolean mergeable = true;
                    // The mergeable flag is false when the inserted text ends in a newline and
                    // true otherwise, including pure deletions, where afterSpan is empty.
                    if (afterSpan.length() > 0) {
                        int lastIdx = afterSpan.length() - 1;
                        mergeable = afterSpan.charAt(lastIdx) != '\n';
                    }

                    undoManager.addAction(
                            new TextReplaceUndoAction(
                                    AbstractEditTextViewGroup.this,
                                    rvgIndex,
                                    beforeSpan,
                                    afterSpan,
                                    selectionBefore,
                                    selectionAfter,
                                    start,
                                    mergeable
                            )
                    );
                }
            }
        }


        editText.addTextChangedListener(new UndoTextWatcher());
    }

    /**
     * Splits at the start of the selection using this block's own textFactory; a block without an
     * editor inserts at offset 0.
     */
    public ComposerView insertNextView(Context context, ViewGroup root) {
        final ViewGroupFactory factory = textFactory;
        final int start = hasTextEditor() ? editText.getSelectionStart() : 0;
        return insertView(context, root, factory, start);
    }

    /**
     * Only TextReplace actions are replayed, and only when an editor exists; focus moves here on
     * success.
     */
    @Override
    public boolean redoAction(UndoAction action) {
        if (editText != null) {
            if (action.getType() == UndoAction.ActionType.TextReplace) {
                Editable editable = editText.getEditableText();
                return doRedoTextReplace((TextReplaceUndoAction) action, editable);
            }
        }
        return false;
    }

    private boolean doRedoTextReplace(TextReplaceUndoAction action, Editable editable) {
        if (action.redo(editable)) {
            focusRootView();
            return true;
        }
        return false;
    }

    /**
     * Any action that is not applied, whether of another type or because the undo fails, is logged
     * and rejected with false.
     */
    @Override
    public boolean undoAction(UndoAction action) {
        if (editText != null) {
            if (action.getType() == UndoAction.ActionType.TextReplace) {
                Editable editable = editText.getEditableText();
                if (doUndoTextReplace((TextReplaceUndoAction) action, editable)) {
                    return true;
                }
            }
        }
        log.error(TextHelpers.newStringBuilder("doUndoAction(): rejected action:").append(action.toString()).toString(), null);
        return false;
    }

    /**
     * The full text and selection are snapshotted first, so if undo throws they are restored and
     * false is returned.
     */
    private boolean doUndoTextReplace(TextReplaceUndoAction action, Editable editable) {
        SpannableString iniSpan = new SpannableString(editable);
        int selStart = editText.getSelectionStart();
        int selEnd = editText.getSelectionEnd();

        try {
            if (action.undo(editable)) {
                focusRootView();
                return true;
            }
        } catch (Throwable t) {
            // rollback change
            editText.setText(iniSpan);
            editText.setSelection(selStart, selEnd);
            focusRootView();
            log.error("doUndoAction(): Exception while replace text ", t);
        }
        return false;
    }

    /**
     * Splits this block at cursor, where -1 means 0, and places a new factory block after it; the
     * text after the split point moves either into the new block or into a defaultFactory block
     * after it. The whole split undoes as one group.
     */
    @Override
    public ComposerView insertView(Context context, ViewGroup root, ViewGroupFactory factory, int cursor) {
        int selStart = -1;
        Spannable selSpannable = null;
        CharSequence remaining = null;
        boolean currentCursorAtEOF = false;
        boolean atBOL = false;

        UndoManager undoManager = undoProvider.getUndoManager();
        if (undoManager != null) {
            undoManager.beginGroup();
        }

        if (hasTextEditor()) {
            selSpannable = editText.getText();
            int textLen = selSpannable.length();
            selStart = (cursor == -1 ? 0 : cursor);
            // With "ab\ncd" and cursor 2 (on the newline), remaining is "cd" and the newline is
            // skipped. With cursor 3, remaining is "cd" and atBOL is true, so deleteTextFrom is
            // given 2 instead of 3. A cursor at or past the end leaves nothing to move.
            if ((textLen > 0) && (selStart < textLen)) {

                currentCursorAtEOF = (selSpannable.charAt(selStart) == '\n');

                remaining = selSpannable.subSequence(currentCursorAtEOF ? selStart + 1 : selStart, textLen);
                atBOL = selStart > 0 && !currentCursorAtEOF && (selSpannable.charAt(selStart - 1) == '\n');

                // swap out the input filters while read-only spans are in the moved text
                InputFilter[] filters = null;
                // Read-only spans in the moved text could be rejected by the editor's input
                // filters, so the filters are cleared for the deletion and restored in finally
                // even if it throws.
                boolean hasReadOnly = SpanUtils.hasReadOnlySpan((Spannable) remaining, 0, remaining.length());
                if (hasReadOnly) {
                    filters = editText.getFilters();
                    editText.setFilters(EvernoteEditText.NO_FILTERS);
                }
                try {
                    selSpannable = SpanUtils.deleteTextFrom(selSpannable, atBOL ? selStart - 1 : selStart);
                } finally {
                    if (hasReadOnly && filters != null) {
                        editText.setFilters(filters);
                    }
                }
            } else {
                remaining = "";
            }
        }

        int rvgIndex = root.indexOfChild(getRootView());

        // The current block is removed only if the factory is not its own textFactory, the cursor
        // was not on a newline, and no text is left (or there is no editor). The new block then
        // takes its index; otherwise the new block goes right after it.
        if ((factory != textFactory) && !currentCursorAtEOF && (selSpannable == null || (selSpannable.length() == 0))) {
            // remove the emptied current view unless a text factory is used
            root.removeView(getRootView());
        } else {
            rvgIndex++;
        }

        // add new view
        ComposerView choice = factory.createViewGroup(context);

        root.addView(choice.getRootView(), rvgIndex);

        // A new block with an editor receives the remaining text directly; otherwise non-empty
        // leftover text goes into an extra defaultFactory block placed after the new one.
        if (choice.hasTextEditor()) {
            choice.setContent(remaining);
            choice.focusRootView();

        } else {
            // remaining text into newly inserted text span
            if (!TextUtils.isEmpty(remaining)) {
                ViewGroupFactory vgf = defaultFactory;
                final ComposerView nextOne = vgf.createViewGroup(context);
                root.addView(nextOne.getRootView(), rvgIndex + 1);
                nextOne.setContent(remaining);
            }

            // transfer focus to new view
            choice.focusRootView();
        }

        // Inserting a numbered item renumbers all numbered items in the container.
        if (choice instanceof NumBulletViewGroup) {
            NumBulletViewGroup.updateNumbering(root);
        }

        if (undoManager != null) {
            undoManager.endGroup();
        }

        return choice;


    }

    /**
     * The new block is created, this one is removed, and the new one is added at the same index;
     * text is copied only when both blocks have editors, and the steps are grouped for undo.
     */
    @Override
    public ComposerView replaceView(Context context, ViewGroup root, ViewGroupFactory factory) {
        final int rvgIndex = root.indexOfChild(getRootView());

        UndoManager undoManager = undoProvider.getUndoManager();
        if (undoManager != null) {
            undoManager.beginGroup();
        }

        ComposerView choice = factory.createViewGroup(context);
        root.removeView(getRootView());
        root.addView(choice.getRootView(), rvgIndex);
        choice.focusRootView();

        if (hasTextEditor() && choice.hasTextEditor()) {
            // transfer text
            choice.setContent(editText.getText());
        }

        if (undoManager != null) {
            undoManager.endGroup();
        }

        return choice;

    }

    /**
     * Removes this block and returns the first non-null entry that applyRvgs leaves in the
     * two-slot array. Only when both slots are null is a new factory block created and appended at
     * the end of the container. endGroup runs in finally so the group is closed even if removal
     * throws.
     */
    @Override
    public ComposerView swapView(Context context, ViewGroup root, ViewGroupFactory factory) {

        ComposerView choice = null;
        final ComposerView[] views = new ComposerView[2];
        undoProvider.applyRvgs(this, views);
        UndoManager undoManager = undoProvider.getUndoManager();
        if (undoManager != null) {
            undoManager.beginGroup();
        }
        try {
            root.removeView(getRootView());
            if (views[0] != null) {
                choice = views[0];
            } else if (views[1] != null) {
                choice = views[1];
            } else {
                choice = factory.createViewGroup(context);
                root.addView(choice.getRootView());
            }
        } finally {
            if (undoManager != null) {
                undoManager.endGroup();
            }
        }
        return choice;
    }

    /**
     * Null or empty input is ignored completely. The first Spannable content given to this block
     * gets a ClickableSpan over each encrypted span, and its text is then shown without a trailing
     * newline, if at least one character is not a space.
     */
    @Override
    public void setContent(CharSequence contentText) {

        // don't process the same spans twice
        if ((contentText != null) && contentText.length() != 0) {
            boolean noSpaces = true;
            if (!spansProcessed && contentText instanceof Spannable) {
                spansProcessed = true;
                Spannable spannable = (Spannable) contentText;

                // is this content text containing encrypted text
                EvernoteEncryptedTextSpan[] spans = spannable.getSpans(0, contentText.length(), EvernoteEncryptedTextSpan.class);
                if (spans != null && spans.length > 0) {

                    // set clickable span on it to capture a click
                    for (final EvernoteEncryptedTextSpan span : spans) {
                        int start = spannable.getSpanStart(span);
                        int end = spannable.getSpanEnd(span);
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                // lift the click up to the notetext handler
                                try {
                                    if (clickListener != null) {
                                        EvernoteEditText editText = getEditText();
                                        Editable text = editText.getText();
                                        // The span's bounds are looked up in the editor's current
                                        // text at click time, not taken from the values captured
                                        // when the handler was set.
                                        int start = text.getSpanStart(span);
                                        int end = text.getSpanEnd(span);
                                        clickListener.onEncryptedSpanClick(AbstractEditTextViewGroup.this, span, start, end);
                                    }
                                } catch (Throwable t) {
                                    log.error("onClick", t);
                                }
                            }
                        };
                        spannable.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            // don't handle pure newlines
            CharSequence text = SpanUtils.stripTrailingNewline(contentText);
            if ((text != null) && (text.length() > 0)) {

                // make sure the content isn't just whitespace
                for (int i = 0, len = text.length(); i < len; i++) {
                    char c = text.charAt(i);
                    if (c != ' ') {
                        noSpaces = false;
                        break;
                    }
                }

                if (!noSpaces) {
                    EvernoteEditText editText = getEditText();
                    // The factory's watcher is detached around setText so it does not react to
                    // this programmatic change; textFactory must be non-null here.
                    TextWatcher textWatcher = textFactory.textWatcher;
                    if (textWatcher != null) {
                        editText.removeTextChangedListener(textWatcher);
                    }
                    editText.setText(text);
                    if (textWatcher != null) {
                        editText.addTextChangedListener(textWatcher);
                    }
                }
            }
        }
    }

    /**
     * Whitespace-only text counts as empty, and a block without an editor is always empty.
     */
    @Override
    public boolean isEmpty() {
        if (hasTextEditor()) {
            EvernoteEditText editText = getEditText();
            String textString = editText.getText().toString().trim();
            return TextUtils.isEmpty(textString);
        }
        return true;
    }

    @Override
    public ViewGroupFactory getTextFactory() {
        return textFactory;
    }

    @Override
    public void focusRootView() {
        View view = getRootView();
        if (view != null) {
            view.requestFocus();
        }
    }

    @Override
    public long getCreationTime() {
        return this.creationTime;
    }

    @Override
    public void setCreationTime(long t) {
        creationTime = t;
    }

    @Override
    public void onSelectionChanged(int selStart) {

    }

    @Override
    public void setEditingEnabled(boolean enabled) {

    }

    /**
     * The base block is never mergeable, deletable or a placeholder; because canDelete is false,
     * the delete handler never queues it as a pending previous block.
     */
    @Override
    public boolean isMergeable() {
        return false;
    }

    @Override
    public boolean canDelete() {
        return false;
    }

    @Override
    public boolean isPlaceholder() {
        return false;
    }

    @Override
    public abstract String getTypeName();

    @Override
    public abstract View getRootView();

    /**
     * Assumed by most methods here; subclasses without an editor override it.
     */
    @Override
    public boolean hasTextEditor() {
        return true;
    }

    /**
     * Does nothing unless editText exists. Copy and cut both go through processPastedSpans and
     * return false. A paste is claimed (true) only when a fragment exists and the text contains a
     * shard URL; in that case the conversion runs in the background and a progress dialog is
     * shown.
     */
    protected void setClipboardSupport(boolean enabled) {
        if (editText != null) {
            editText.setClipboardEnabled(enabled);
            editText.setClipboardListener(new EvernoteEditText.ClipboardListener() {
                @Override
                public boolean onPasteUrl(CharSequence text, EvernoteEditText view, final int rangeStart, final int rangeEnd) {
                    // paste clipboard text from another ENML note
                    boolean result = false;

                    try {
                        if (fragment == null) {
                            return false;
                        }
                        // check for linked notes
                        if (NoteLinkUtils.containsShardUrl(text)) {

                            final Editable editable = view.getText();
                            EvernoteLinkConversionAsyncTask task = new EvernoteLinkConversionAsyncTask(
                                    fragment.getAccount(), context, new AsyncCallback() {

                                @Override
                                public void onEnd() {
                                    // Both callbacks skip fragment work once the fragment is no
                                    // longer attached to an activity.
                                    if (fragment.isAttachedToActivity()) {
                                        fragment.postItCount();
                                    }
                                }

                                @Override
                                public void onResult(Exception exception, Object result) {
                                    SpannableStringBuilder data = (SpannableStringBuilder) result;
                                    try {
                                        if (fragment.isAttachedToActivity()) {
                                            fragment.postItCount();
                                            if (exception != null) {
                                                log.error("exception", exception);

                                            } else if (data != null) {
                                                // insert new span
                                                if ((rangeEnd == editable.length()) || (editable.charAt(rangeEnd) == '\n')) {
                                                    // When the pasted range ends at the end of the text
                                                    // or just before a newline, and the converted data
                                                    // ends in a link, a space is appended so the link is
                                                    // followed by a space.
                                                    URLSpan[] urlSpans = data.getSpans(data.length(), data.length(),
                                                            URLSpan.class);
                                                    if (urlSpans != null && urlSpans.length > 0) {
                                                        data.append(' ');
                                                    }
                                                }
                                                // Uses the range offsets captured when the paste
                                                // began, applied to the editor's Editable after the
                                                // background conversion finishes.
                                                editable.replace(rangeStart, rangeEnd, data);
                                                log.debug("text paste complete", null);

                                            } else {
                                                log.debug("text paste data null", null);
                                            }
                                        }
                                    } catch (Exception e) {
                                        log.error("result", e);
                                    }
                                }
                            });

                            // run async in the background
                            task.launch(text);
                            fragment.showProgressDialog(3386);
                            result = true;
                        } else {
                            log.debug("clipboard does not contain link", null);
                        }
                    } catch (Exception e) {
                        log.error("", e);
                    }

                    return result;
                }

                @Override
                public boolean onCopySpans(SpannableStringBuilder data, EvernoteEditText view) {
                    processPastedSpans(data);
                    return false;
                }

                @Override
                public boolean onCutSpans(SpannableStringBuilder data, EvernoteEditText view) {
                    processPastedSpans(data);
                    return false;
                }

            });
        }
    }

    /**
     * Applies only to a blank editor: it appends a space, places the caret at the old length, and
     * starts one span per button over 0..1. An empty editor becomes " " with the caret at 0; "  "
     * becomes "   " with the caret at 2. An empty id array does nothing.
     */
    @Override
    public void insertStyles(final ComposerSpanTracker activeSpanTracker, int[] btnIds) {
        if (btnIds.length == 0) {
            return;
        }

        EvernoteEditText et = getEditText();
        Editable contents = et.getText();
        // only apply these styles to empty lines
        if (contents != null && contents.toString().trim().length() > 0) {
            return;
        }

        // Append dummy character to empty lines
        int endpos = et.getText().length();

        final Spannable spannable = et.getText();
        final int len = spannable.length();
        if ((len != 0) && (endpos != len)) {
            int idx = len - 1;
            if (spannable.charAt(idx) != ' ') {
                et.append(" ");
                et.setSelection(endpos);
            }
        } else {
            et.append(" ");
            et.setSelection(endpos);
        }


        for (int stylebtnid : btnIds) {
            activeSpanTracker.startSpan(stylebtnid, contents, 0, 1);
        }
    }

    /**
     * Resets the tracker's active styles over the current selection range.
     */
    @Override
    public void applyToSelection(ComposerSpanTracker activeSpanTracker) {
        // apply spans to selection range
        EvernoteEditText et = getEditText();
        int selEnd = et.getSelectionEnd();
        int selStart = et.getSelectionStart();

        activeSpanTracker.resetSpans(et.getText(), selStart, selEnd);
    }

    /**
     * List controls are locked while a range is selected and unlocked for a plain caret.
     */
    @Override
    public void updateSelectionState(FormattingToolbarManager manager) {

        EditText et = getEditText();

        int selEnd = et.getSelectionEnd();
        int selStart = et.getSelectionStart();

        manager.setListViewsLocked(selStart != selEnd);
    }

    @Override
    public EvernoteEditText getEditText() {
        return editText;
    }

    /**
     * Whitespace-only text is ignored; otherwise the text is appended and the caret is put at the
     * join, so appending "de" to "abc" leaves the caret at 3.
     */
    @Override
    public void appendSpannable(Spannable text) {
        EvernoteEditText editText = getEditText();
        if (!TextUtils.isEmpty(text.toString().trim())) {
            if (editText != null) {
                int insertTxtOffset = editText.getText().length();
                editText.append(text);
                editText.setSelection(insertTxtOffset);
            }
        }
    }
}
