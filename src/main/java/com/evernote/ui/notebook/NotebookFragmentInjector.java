package com.evernote.ui.notebook;

import com.evernote.android.plurals.PluralFormatter;

/**
 * Sets the plural formatter dependency on the fragment.
 */
public final class NotebookFragmentInjector implements f.b<NotebookFragment> {
    public static void injectPlurals(NotebookFragment fragment, PluralFormatter pluralFormatter) {
        fragment.pluralFormatter = pluralFormatter;
    }
}
