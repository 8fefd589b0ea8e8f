/*
 * Autofill hook for the Bob landing fragment. When values arrive, it cancels the fragment's
 * pending typed-email tracking runnable and forwards the values to the activity, which must
 * implement AutofillHandler.
 */
package com.evernote.ui.landing;

import android.util.SparseArray;
import android.view.autofill.AutofillValue;

import com.evernote.ui.widget.AutofillHandler;

class BobLandingAutofillListener implements AutofillHandler {
    final BobLandingFragment fragment;

    BobLandingAutofillListener(BobLandingFragment fragment) { this.fragment = fragment; }

    @Override
    public void onAutofill(SparseArray<AutofillValue> values) {
        this.fragment.emailField.removeCallbacks(this.fragment.trackEmailTypeRunnable);
        ((AutofillHandler) this.fragment.activity).onAutofill(values);
    }

    @Override
    public boolean hasAutofilledEmail() {
        return false;
    }
}
