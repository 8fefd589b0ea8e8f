/*
 * Debounces typing in the Bob landing email field for the autofill split test. The watcher only
 * acts when the test is enabled and the field is attached, and the activity must implement
 * AutofillHandler.
 */
package com.evernote.ui.landing;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.core.view.ViewCompat;

import com.evernote.client.analytics.EventTracker2;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.ui.widget.AutofillHandler;

class BobLandingTextWatcher implements TextWatcher {
    final BobLandingFragment fragment;

    BobLandingTextWatcher(BobLandingFragment fragment) { this.fragment = fragment; }

    @Override
    public void afterTextChanged(Editable s) {
        if (AutofillTest.Companion.isAutofillEnabled() && ViewCompat.isAttachedToWindow(this.fragment.emailField)) {
            // If the activity reports an autofilled email, an edit logs one event per fragment,
            // guarded by mTrackedEmailEdit, and the typing timer is never started.
            if (((AutofillHandler) this.fragment.activity).hasAutofilledEmail()) {
                if (!this.fragment.mTrackedEmailEdit) {
                    this.fragment.mTrackedEmailEdit = true;
                    EventTracker2.logEvent("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_edit_email");
                }
                return;
            }
            if (!this.fragment.mTrackedEmailType) {
                BobLandingFragment.Companion.getLOG().debug("afterTextChanged(): action = DRDNOTE_28241_Autofill, POST runnable", null);
                // Removing before posting keeps one runnable queued. For example, edits at 0 ms
                // and 600 ms make it run once, at 1600 ms; once mTrackedEmailType is set, nothing
                // more is posted.
                this.fragment.emailField.removeCallbacks(this.fragment.trackEmailTypeRunnable);
                this.fragment.emailField.postDelayed(this.fragment.trackEmailTypeRunnable, 1000);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
