/*
 * Records one text replacement in a composer view as the text before and after, a start offset and
 * the two cursor positions, and replays it in either direction against an Editable. undo and redo
 * each clear composing spans and the formatting spans over the affected range, swap in the stored
 * text and move the cursor. mergeWith folds a following replacement into this one, so a typed run
 * becomes one step. toBundle and the Bundle constructor must use the same keys, and the owning
 * manager marks the action stale by setting viewIndex negative.
 */
package com.evernote.note.composer.undo;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import common.logging.util.internal.LogFactory;

import com.evernote.note.composer.richtext.SpanUtils;
import com.evernote.note.composer.richtext.Views.ComposerView;

public class TextReplaceUndoAction extends UndoAction {

    /**
     * Set once a merge succeeds and saved with the state. While set, mergeWith accepts later edits
     * whose length changes have the same sign, instead of requiring an equal length change.
     */
    private boolean merged = false;

    /**
     * Text that started at position before the edit; undo puts it back.
     */
    public CharSequence fromText;

    /**
     * Text that starts at position after the edit; mergeWith appends single typed characters to it
     * in place.
     */
    public CharSequence toText;

    /**
     * Offset in the view's text where both fromText and toText begin.
     */
    public int position;

    /**
     * Cursor offset set after undo.
     */
    public int fromSelectionPos;

    /**
     * Cursor offset set after redo; a merge takes the later action's value.
     */
    public int toSelectionPos;

    static {
        String simpleName = TextReplaceUndoAction.class.getSimpleName();
        LogFactory.initWithMarker(simpleName, "tag", simpleName, null);
    }

    /**
     * Both texts must be non-null Spannable instances, because they are cast and their composing
     * spans are stripped in place here.
     */
    public TextReplaceUndoAction(ComposerView node, int viewIndex, CharSequence fromText, CharSequence toText, int fromSelPos, int toSelPos, int position, boolean initialFlag) {
        super(ActionType.TextReplace, true, node.getViewId(), initialFlag);
        this.fromText = fromText;
        this.toText = toText;
        this.viewIndex = viewIndex;
        removeComposingSpans((Spannable) this.fromText);
        removeComposingSpans((Spannable) this.toText);
        this.position = position;
        this.fromSelectionPos = fromSelPos;
        this.toSelectionPos = toSelPos;
    }

    // drops spans flagged as composing so they are not stored or replayed
    private static void removeComposingSpans(Spannable text) {
        text.removeSpan(Integer.valueOf(256));

        // Each span whose flags include Spanned.SPAN_COMPOSING is removed, so only committed spans
        // stay in the text.
        Object[] composingSpans = text.getSpans(0, text.length(), Object.class);
        if (composingSpans != null) {
            for (int i = composingSpans.length - 1; i >= 0; --i) {
                if ((text.getSpanFlags(composingSpans[i]) & Spanned.SPAN_COMPOSING) != 0) {
                    text.removeSpan(composingSpans[i]);
                }
            }
        }
    }

    /**
     * The keys written here must match those read by the Bundle constructor at the end of this
     * class.
     */
    @Override
    public Bundle toBundle() {
        Bundle bundle = writeCommonBundle();
        bundle.putParcelable("SI_TEXTACTION_FROM", new ParcelableSpannedText(fromText));
        bundle.putParcelable("SI_TEXTACTION_TO", new ParcelableSpannedText(toText));
        bundle.putInt("SI_TEXTACTION_POSITION", position);
        bundle.putInt("SI_TEXTACTION_FROM_SEL_POS", fromSelectionPos);
        bundle.putInt("SI_TEXTACTION_TO_SEL_POS", toSelectionPos);
        bundle.putBoolean("SI_TEXTACTION_MERGED", merged);
        return bundle;
    }

    /**
     * The manager sets viewIndex to -1 while it reconciles a group, and sets it back to a real
     * index once the view is found again.
     */
    @Override
    public boolean isStale() {
        return viewIndex < 0;
    }

    /**
     * Tries to absorb the next action u into this one. On success, this action covers both edits
     * and the caller drops u.
     */
    @Override
    public boolean mergeWith(UndoAction u) {
        // Only two TextReplace actions that both still have initialFlag can merge, so clearing
        // initialFlag on either side stops merging at that action.
        if (u.type != ActionType.TextReplace) {
            return false;
        }
        if (!initialFlag || !u.initialFlag) {
            return false;
        }

        TextReplaceUndoAction t = (TextReplaceUndoAction) u;

        if (!canMergeWith(t)) {
            return false;
        }

        // The merge copies u's lastInGroup, so a step end here is kept only if u also ends a step.
        if (lastInGroup && !t.lastInGroup) {
            return false;
        }

        int thisFrom = getFromLength();
        int thisTo = getToLength();

        int otherFrom = t.getFromLength();
        int otherTo = t.getToLength();

        // A single space as this action's result ends a word, so nothing is merged onto it.
        if (thisTo == 1 && toText.charAt(0) == ' ') {
            return false;
        }

        final int delta2 = Math.abs(otherFrom - otherTo);

        // addition
        if (delta2 == 1 && otherFrom == 0) {
            // u inserted exactly one character. It is appended only when this action grew the
            // text, the new character lands right after this action's toText, and it is not a
            // space. Example: this turned "" into "ab" at 10, and u inserts "c" at 12 (10 + 2), so
            // toText becomes "abc".
            if (thisTo - thisFrom > 0 && t.position == position + thisTo && t.toText.charAt(0) != ' ') {
                if (!(toText instanceof SpannableStringBuilder)) { // shouldn't happen
                    return false;
                }
                ((SpannableStringBuilder) toText).append(t.toText.toString());
            } else {
                return false;
            }
        }
        // removal
        else if (delta2 == 1 && otherTo == 0) {
            // A one-character deletion never merges.
            return false;
        } else {
            // Every other case needs the same start offset. If u rewrites this action's result
            // with equal text of the same length, it merges directly; otherwise the length change
            // must be exactly one.
            if (t.position != position) {
                return false;
            }
            if (otherFrom != otherTo || otherFrom != thisTo || !t.toText.toString().equals(t.fromText.toString())) {
                if (delta2 != 1) {
                    return false;
                }

                if (merged) { // if already merged there are plenty of ways to combine them and they arent always the same direction
                    if ((thisTo - thisFrom) * (otherTo - otherFrom) <= 0) {
                        return false;
                    }
                } else {
                    // Before any merge, the length changes must match. Example: this turned "a"
                    // into "ab" at 5 (+1), and u turns "ab" into "abc" at 5 (+1); the result keeps
                    // fromText "a" and takes toText "abc".
                    if (otherTo - otherFrom != thisTo - thisFrom) {
                        return false;
                    }
                }
            }
            toText = t.toText;
        }

        // The merged action now restores u's cursor on redo and takes over u's step flag.
        toSelectionPos = t.toSelectionPos;
        lastInGroup = t.lastInGroup;
        merged = true;

        return true;
    }

    /**
     * Both texts are stored at construction, so there is nothing to capture. This succeeds as long
     * as the action has a view index.
     */
    @Override
    public boolean captureState(ComposerView node) {
        return !isStale();
    }

    @Override
    public boolean captureStateFrom(NoteComposer composer) {
        return !isStale();
    }

    /**
     * Returns false without touching the text when the text is shorter than position plus
     * fromText's length. Example: position 4 with fromText "cat" needs at least 7 characters.
     * Otherwise it clears composing spans, removes italic, bold, underline and highlight spans
     * over the range being replaced, inserts toText and sets the cursor to toSelectionPos.
     */
    public boolean redo(Editable text) {
        int textLength = text.length();

        int fromLength = fromText == null ? 0 : fromText.length();
        int toLength = toText == null ? 0 : toText.length();

        if (textLength < position + fromLength) {
            return false;
        }

        removeComposingSpans(text);

        SpanUtils.removeItalicSpans(text, position, position + fromLength);
        SpanUtils.removeBoldSpans(text, position, position + fromLength);
        SpanUtils.removeUnderlineSpans(text, position, position + fromLength);
        SpanUtils.removeHighlightSpans(text, position, position + fromLength);

        text.replace(position, position + fromLength, toText);

        Selection.setSelection(text, toSelectionPos);
        // Composing spans are cleared again, so none remain after the replace and the cursor move.
        removeComposingSpans(text);

        return true;
    }

    /**
     * Mirror of redo: the range is toText's length, fromText goes back in, and the cursor goes to
     * fromSelectionPos.
     */
    public boolean undo(Editable text) {
        int textLength = text.length();

        int fromLength = fromText == null ? 0 : fromText.length();
        int toLength = toText == null ? 0 : toText.length();

        if (textLength < position + toLength) {
            return false;
        }

        removeComposingSpans(text);

        SpanUtils.removeItalicSpans(text, position, position + toLength);
        SpanUtils.removeBoldSpans(text, position, position + toLength);
        SpanUtils.removeUnderlineSpans(text, position, position + toLength);
        SpanUtils.removeHighlightSpans(text, position, position + toLength);

        text.replace(position, position + toLength, fromText);

        Selection.setSelection(text, fromSelectionPos);
        removeComposingSpans(text);

        return true;
    }

    public int getFromLength() {
        return fromText == null ? 0 : fromText.length();
    }

    public int getToLength() {
        return toText == null ? 0 : toText.length();
    }

    /**
     * As written here, both id getters return -1, so in this class only viewId decides.
     */
    public boolean canMergeWith(TextReplaceUndoAction t) {
        return viewId == t.viewId && getParagraphId() == t.getParagraphId() && getStyleId() == t.getStyleId();
    }

    public int getStyleId() {
        return -1;
    }

    public int getParagraphId() {
        return -1;
    }

    /**
     * True for a no-op, inserting one space, deleting one space, or replacing a space with a
     * space. The manager uses this to decide which neighbouring text steps are carried along in
     * one undo or redo.
     */
    public boolean isWhitespaceOnly() {
        int fromLength = getFromLength();
        int toLength = getToLength();
        return (fromLength == 0 && toLength == 0)
                || (fromLength == 0 && toLength == 1 && toText.charAt(0) == ' ')
                || (fromLength == 1 && toLength == 0 && fromText.charAt(0) == ' ')
                || (fromLength == 1 && toLength == 1 && toText.charAt(0) == ' ' && fromText.charAt(0) == ' ');
    }

    @Override
    public String toString() {
        return super.toString() + String.format(" from='%s' to='%s' pos=%d", fromText, toText, position);
    }

    /**
     * Reads back the keys written by toBundle; the two text entries must be present for the casts
     * and field reads to succeed.
     */
    public TextReplaceUndoAction(Bundle bundle) {
        super(ActionType.TextReplace, bundle);
        fromText = ((ParcelableSpannedText) bundle.getParcelable("SI_TEXTACTION_FROM")).text;
        toText = ((ParcelableSpannedText) bundle.getParcelable("SI_TEXTACTION_TO")).text;
        position = bundle.getInt("SI_TEXTACTION_POSITION");
        fromSelectionPos = bundle.getInt("SI_TEXTACTION_FROM_SEL_POS");
        toSelectionPos = bundle.getInt("SI_TEXTACTION_TO_SEL_POS");
        merged = bundle.getBoolean("SI_TEXTACTION_MERGED");
    }
}
