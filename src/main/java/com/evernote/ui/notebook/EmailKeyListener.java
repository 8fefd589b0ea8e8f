/*
 * Handles keys in the email entry field: Enter turns the typed text into a recipient if it passes
 * the email check, and Backspace on an empty field removes the latest recipient, refreshing the
 * list either way.
 */
package com.evernote.ui.notebook;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

class EmailKeyListener implements View.OnKeyListener {

    final NotebookShareActivity activity;

    EmailKeyListener(NotebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        TextView textView = (TextView) v;
        // Only key-down events are acted on; any other action returns false and is left to the
        // view.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Enter
            String emailText = textView.getText().toString();
            if (!TextUtils.isEmpty(emailText)) {
                if (StringUtils.isValidEmail(emailText)) {
                    NotebookShareActivity.addEmail(activity.emails, emailText);
                    textView.setText("");
                    activity.refreshEmailList();
                } else {
                    // else show error
                    ToastUtils.show(activity.getResources().getString(R.string.invalid_email_format) + " " + emailText, Toast.LENGTH_SHORT);
                }
            }
            // Enter is consumed even when the field is empty or the address is rejected.
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Backspace
            if (TextUtils.isEmpty(textView.getText()) && !activity.emails.isEmpty()) {
                activity.emails.remove(activity.emails.size() - 1);
                activity.refreshEmailList();
                // Consumed only when a recipient was removed; Backspace with text present returns
                // false so the view deletes a character.
                return true;
            }
        }
        return false;
    }
}
