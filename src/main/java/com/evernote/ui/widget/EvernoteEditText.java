/*
 * Extends the app-compat text field with three hooks. A BackPressListener hears each released back
 * key before the input method sees it, and the key then goes on to the default handling. Both
 * autofill overloads fill the field as usual and then hand the values to an AutofillHandler, with
 * a single value wrapped in a one-entry array. With clipboard support on and a ClipboardListener
 * set, the field does the paste itself and then reports the pasted range. Copy and cut first offer
 * the selected spans to the listener, before any default clipboard write.
 */
package com.evernote.ui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.autofill.AutofillValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's text field: tells a listener when back is pressed while it has the keyboard, passes
 * autofilled values on, and with clipboard support on lets a listener convert what is pasted,
 * copied or cut.
 */
public class EvernoteEditText extends AppCompatEditText {

    public interface BackPressListener {
        void onBackPressed();
    }

    /** Each method returns true when it has handled the clipboard itself. */
    public interface ClipboardListener {
        /** [text] was pasted into [view] between [rangeStart] and [rangeEnd]. */
        boolean onPasteUrl(CharSequence text, EvernoteEditText view, int rangeStart, int rangeEnd);

        /** [data] is about to be copied; the listener may change its spans. */
        boolean onCopySpans(SpannableStringBuilder data, EvernoteEditText view);

        boolean onCutSpans(SpannableStringBuilder data, EvernoteEditText view);
    }

    private BackPressListener backListener;

    private ClipboardListener clipboardListener;

    private boolean clipboardEnabled;

    @Nullable
    protected AutofillHandler autofillListener = null;

    public EvernoteEditText(Context context) {
        super(context);
    }

    public EvernoteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernoteEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBackListeningInterface(BackPressListener listener) {
        backListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP is reported, so one press calls the listener once; super still runs, so
        // the key is then handled as usual.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK && backListener != null) {
            backListener.onBackPressed();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnAutofillListener(AutofillHandler listener) {
        this.autofillListener = listener;
    }

    @Override
    public void autofill(AutofillValue value) {
        super.autofill(value);
        if (autofillListener != null) {
            // The single value is put at key 0, so the listener gets the same form from both
            // overloads.
            SparseArray<AutofillValue> array = new SparseArray<>(1);
            array.append(0, value);
            autofillListener.onAutofill(array);
        }
    }

    @Override
    public void autofill(@NonNull SparseArray<AutofillValue> values) {
        super.autofill(values);
        if (autofillListener != null) {
            autofillListener.onAutofill(values);
        }
    }

    public void setClipboardEnabled(boolean enabled) {
        clipboardEnabled = enabled;
    }

    public void setClipboardListener(ClipboardListener listener) {
        clipboardListener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // If any of these conditions is missing, the menu item is left wholly to the default
        // handling.
        if (!clipboardEnabled || clipboardListener == null || getText() == null) {
            return super.onTextContextMenuItem(id);
        }
        // Sorts the two selection ends and clamps them at 0, since they are -1 when there is no
        // selection. A backward selection from 7 to 3 gives start 3 and end 7.
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
            // The paste runs first. Afterwards the cursor stands after the inserted text, so start
            // to the new selection end is the pasted range. For example, replacing 3 to 7 with
            // hello leaves the cursor at 8, and 3 to 8 is reported.
            boolean result = super.onTextContextMenuItem(id);
            int pastedEnd = getSelectionEnd();
            // Nothing is reported when the paste added no text.
            if (pastedEnd > start) {
                CharSequence pasted = getText().subSequence(start, pastedEnd);
                clipboardListener.onPasteUrl(pasted, this, start, pastedEnd);
            }
            return result;
        }
        // An empty selection falls through to the default copy or cut.
        if ((id == android.R.id.copy || id == android.R.id.cut) && end > start) {
            // The copy keeps the text's spans for the listener to change.
            SpannableStringBuilder data = new SpannableStringBuilder(getText(), start, end);
            boolean cut = id == android.R.id.cut;
            boolean handled = cut ? clipboardListener.onCutSpans(data, this) : clipboardListener.onCopySpans(data, this);
            // When the listener has handled it, nothing is put on the clipboard and cut text is
            // not deleted here.
            if (handled) {
                return true;
            }
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // The builder, possibly changed by the listener, is stored as a plain-text clip with
            // no label.
            clipboard.setPrimaryClip(ClipData.newPlainText(null, data));
            if (cut) {
                // A cut removes the range only after the text is on the clipboard.
                getText().delete(start, end);
            }
            return true;
        }
        return super.onTextContextMenuItem(id);
    }
}
