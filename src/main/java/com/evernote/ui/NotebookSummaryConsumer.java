/*
 * RxJava consumer that writes each emitted string into the summary of the personal offline
 * notebook preference.
 */
package com.evernote.ui;

import android.preference.Preference;

class NotebookSummaryConsumer implements io.reactivex.functions.Consumer<Object> {


    final NotebooksPreferenceFragment fragment;


    NotebookSummaryConsumer(NotebooksPreferenceFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void accept(Object value) throws Exception {
        String summary = (String) value;
        Preference preference = fragment.personalOfflinePref;
        // The preference may be null, and then the value is dropped.
        if (preference != null) {
            preference.setSummary(summary);
        }
    }
}
