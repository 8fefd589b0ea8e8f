/*
 * RxJava consumer that shows each emitted string as the summary of the business offline notebook
 * preference.
 */
package com.evernote.ui;

class NotebookDescriptionConsumer implements io.reactivex.functions.Consumer<Object> {


    final NotebooksPreferenceFragment fragment;


    NotebookDescriptionConsumer(NotebooksPreferenceFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void accept(Object obj) throws Exception {
        fragment.businessOfflinePref.setSummary((String) obj);
    }
}
