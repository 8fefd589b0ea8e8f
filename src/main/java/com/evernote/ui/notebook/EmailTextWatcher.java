/*
 * After each edit, looks for the first comma or semicolon and offers the text before it to the
 * activity as a recipient, clearing the input when it is accepted.
 */
package com.evernote.ui.notebook;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

class EmailTextWatcher implements TextWatcher {
    final NotebookShareActivity activity;

    EmailTextWatcher(NotebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int end = -1;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if ((ch == ',') || (ch == ';')) {
                end = i;
                break;
            }
        }
        // extract the string before comma or semicolon, see if it's a valid email
        if (end >= 0) {
            TextView text = activity.emailEntry.getInputView();
            if (activity.addEmailIfValid(text.getText().toString().substring(0, end))) {
                text.setText("");
            }
        }
    }
}
