/*
 * Lets a component take autofill values and report whether an email was autofilled.
 */
package com.evernote.ui.widget;

import android.util.SparseArray;
import android.view.autofill.AutofillValue;

public interface AutofillHandler {
    boolean hasAutofilledEmail();

    void onAutofill(SparseArray<AutofillValue> values);
}
