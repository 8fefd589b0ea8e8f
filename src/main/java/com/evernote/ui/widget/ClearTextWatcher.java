/*
 * Hands each finished edit of a field to its EditTextContainerView, which sets its clear button
 * from the new text; the two earlier callbacks do nothing.
 */
package com.evernote.ui.widget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows the container's clear button while its field holds text.
 */
class ClearTextWatcher implements TextWatcher {
    final EditTextContainerView editContainer;

    ClearTextWatcher(EditTextContainerView editContainer) {
        this.editContainer = editContainer;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every change, clearing included, so the container also sees empty text.
        this.editContainer.updateClearButton(s);
    }
}
