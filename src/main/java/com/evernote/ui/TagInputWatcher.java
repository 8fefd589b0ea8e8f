/*
 * Text watcher that treats a comma as a separator. The text before the first comma is written back
 * to the input view and submitted through the dialog's editor-action handler.
 */
package com.evernote.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

class TagInputWatcher implements TextWatcher {

    final TagEditDialogFragment dialog;

    TagInputWatcher(final TagEditDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int index = -1;
        TextView tv;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ',') {
                index = i;
                break;
            }
        }
        // For example, "work," gives index 4, sets the field to "work" and submits it. The comma
        // and everything after it are dropped from the field.
        if (index >= 0) {
            tv = dialog.bubbleField.getInputView();
            tv.setText(s.subSequence(0, index));
            dialog.handleEditorAction(tv);
        }
    }
}
