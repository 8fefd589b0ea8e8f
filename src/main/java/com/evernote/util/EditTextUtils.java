package com.evernote.util;

import android.widget.EditText;

/**
 * Small helpers for text fields.
 */
public final class EditTextUtils {

    private EditTextUtils() {
    }

    /**
     * Sets the field's text (null counts as empty) and puts the cursor after its end, so typing
     * goes on where the restored text stops.
     */
    public static void setText(EditText editText, CharSequence text) {
        if (editText == null) {
            return;
        }
        editText.setText(text == null ? "" : text);
        editText.setSelection(editText.getText().length());
    }
}
