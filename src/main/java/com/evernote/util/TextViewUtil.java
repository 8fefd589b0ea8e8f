package com.evernote.util;

import android.widget.EditText;
import android.widget.TextView;

/** Helpers for text views. */
public final class TextViewUtil {

    private TextViewUtil() {
    }

    /** Sets the text (null shows none); an edit field keeps its cursor at the end of it. */
    public static void setText(TextView view, CharSequence text) {
        view.setText(text == null ? "" : text);
        if (view instanceof EditText) {
            ((EditText) view).setSelection(view.length());
        }
    }
}
