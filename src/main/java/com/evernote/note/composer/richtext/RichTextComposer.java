package com.evernote.note.composer.richtext;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evernote.enml.EnmlConverter;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.note.composer.Attachment;

import java.util.Map;

/**
 * The view in which the note editor shows and edits a note's rich text. Subclasses hold the
 * actual editing surface (RichTextComposerCe: the web editor).
 */
public abstract class RichTextComposer extends LinearLayout {

    // The attachment handlers' lookup and replace (AttachmentCreator, AttachmentAddRunnable, DriveFileCallback)

    /** The note's attachment under the file name (a new file takes a name that none has); null when none has it. */
    public abstract Attachment getAttachmentByHash(String fileName);

    /** Puts replacement in the place of existing, or adds it when existing is null; false when existing isn't in the note. */
    public abstract boolean replaceAttachment(Attachment existing, Attachment replacement);

    /** Inserts a link to the Drive file at link. */
    public abstract void insertDriveFile(String link);

    public static final TaggedLogger LOGGER = TaggedLogger.forClass(RichTextComposer.class);

    /** Told once the rich text handed to setRichText is shown and editable. */
    public interface RichTextReadyListener {
        void onRichTextReady();
    }

    /** Told once content (handwriting, a recording) was inserted into the editor. */
    public interface InsertListener {
        void onInserted(boolean inserted);
    }

    /** Told when the user taps an encrypted block of text, to offer its decryption. */
    public interface SpanClickListener {
        void onEncryptedSpanClick(View view, EvernoteEncryptedTextSpan span, int start, int end);
    }

    /** Told when the editor has loaded its content. */
    public interface Callback {
        void onLoadFinished();
    }

    /** The content changed since it was loaded or last saved. */
    protected boolean dirty;

    public RichTextComposer(Context context) {
        super(context);
    }

    public RichTextComposer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The formatting toolbar that goes with the composer is shown. */
    protected boolean toolbarVisible = true;

    public void setToolbarVisible(boolean visible) {
        toolbarVisible = visible;
    }

    public boolean isToolbarVisible() {
        return toolbarVisible;
    }

    /** Hides the formatting toolbar (the web editor's, when ce is set) once the editor lost the focus. */
    public void hideToolbar(boolean ce) {
        setToolbarVisible(false);
    }

    /** The composer got the focus: the editing surface takes it. */
    public void onFocusGained() {
        requestEditorFocus();
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** The editor holds no text and no attachment. */
    public abstract boolean isEmpty();

    /** Shows the content (the editor's HTML); the listener is told once it is ready. */
    public void setRichText(String content, RichTextReadyListener listener) {
        setRichText(content, null, null, listener);
    }

    /** Shows the content of the note noteGuid with its attachments (by resource hash). */
    public abstract void setRichText(String content, Map<String, Attachment> attachments, String noteGuid,
                                     RichTextReadyListener listener);

    /** Shows a plain text (escaped, in one block) as the whole content. */
    public void setSimpleText(String text) {
        setRichText("<div>" + android.text.TextUtils.htmlEncode(text) + "</div>", null);
    }

    /** Moves the focus into the editing surface. */
    public abstract void requestEditorFocus();

    /** The editor's HTML for a piece of ENML, to start a note with (a checklist, a template). */
    public static String convertEnml(String enml) {
        StringBuilder html = new StringBuilder(enml.length() + 32);
        int index = 0;
        while (index < enml.length()) {
            int todo = enml.indexOf("<en-todo", index);
            if (todo < 0) {
                html.append(enml, index, enml.length());
                break;
            }
            html.append(enml, index, todo);
            int end = enml.indexOf('>', todo);
            if (end < 0) {
                html.append(enml, todo, enml.length());
                break;
            }
            boolean checked = enml.substring(todo, end).contains("checked=\"true\"");
            html.append(checked ? "<input type=\"checkbox\" checked=\"checked\"/>" : "<input type=\"checkbox\"/>");
            index = end + 1;
            if (enml.startsWith("</en-todo>", index)) {
                index += "</en-todo>".length();
            }
        }
        return html.toString();
    }

    /** Plain text shared into a note, as the editor's HTML: escaped, one div a line. */
    public static CharSequence formatText(CharSequence text) {
        SpannableStringBuilder out = new SpannableStringBuilder();
        if (TextUtils.isEmpty(text)) {
            return out;
        }
        for (String line : text.toString().split("\n", -1)) {
            out.append("<div>");
            out.append(line.isEmpty() ? "<br/>" : EnmlConverter.encodeText(line, false));
            out.append("</div>");
        }
        return out;
    }

    // Checklist start and tutorial (ChecklistStarter, NewNoteChecklistDialogListener)

    /** The formatting toolbar's checklist button, once a toolbar is bound to the composer; null before. */
    public View checkboxButton;

    /** The hint that an empty to-do item shows (the checklist tutorial's text); null for none. */
    protected String todoHint;

    /** Shows the formatting toolbar that goes with the composer (enabled: its buttons take input). */
    public void applyNoteFlag(boolean enabled) {
        setToolbarVisible(true);
        if (checkboxButton != null) {
            checkboxButton.setEnabled(enabled);
        }
    }

    public void setTodoHint(String hint) {
        todoHint = hint;
    }
}
