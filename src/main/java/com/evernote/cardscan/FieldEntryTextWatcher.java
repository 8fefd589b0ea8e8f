package com.evernote.cardscan;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Writes a contact row's text back into its field as the user types, and marks the field and its
 * entry as edited. Text equal to the field's value (as bound) is no edit.
 */
class FieldEntryTextWatcher implements TextWatcher {
    final ContactFieldsHelper helper;
    final ContactNoteDataField field;
    final ContactFieldsHelper.FieldEntry entry;

    FieldEntryTextWatcher(ContactFieldsHelper helper, ContactNoteDataField field, ContactFieldsHelper.FieldEntry entry) {
        this.helper = helper;
        this.field = field;
        this.entry = entry;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String value = s.toString();
        if (field == null || TextUtils.equals(value, field.getValue())) {
            return;
        }
        field.setValue(value);
        field.setUserModified(true);
        entry.userEdited = true;
    }
}
