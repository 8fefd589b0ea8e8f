/*
 * Key listener for the tag input field that acts only on key down. Enter commits the typed text as
 * a tag. Delete in an empty field removes the last tag. Both refresh the tag views.
 */
package com.evernote.ui;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

class TagEditKeyListener implements View.OnKeyListener {

    final TagEditDialogFragment dialog;

    TagEditKeyListener(final TagEditDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        TextView tv = (TextView) v;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                String tagName = tv.getText().toString();
                if (!TextUtils.isEmpty(tagName) && dialog.validateTag(tagName)) {
                    dialog.addTag(tagName);
                    // The field is cleared only after the tag is accepted, so rejected text stays
                    // for editing.
                    tv.setText("");
                    dialog.refreshTagViews();
                }
                // Enter is consumed even when the text is empty or invalid, so the field gets no
                // default Enter handling.
                return true;

            } else if (keyCode == KeyEvent.KEYCODE_DEL) {

                // Only an empty field removes a tag. With text present, the event falls through
                // and Delete erases a character as usual.
                if (TextUtils.isEmpty(tv.getText()) && !dialog.tags.isEmpty()) {
                    dialog.tags.remove(dialog.tags.size() - 1);
                    dialog.refreshTagViews();
                    return true;
                }
            }
        }
        // Key-up events and all other keys are left to default handling.
        return false;
    }
}
