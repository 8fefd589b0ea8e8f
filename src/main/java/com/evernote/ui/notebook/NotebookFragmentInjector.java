/*
 * Dagger members injector that fills NotebookFragment.pluralFormatter. injectMembers asks the
 * provider for a formatter on each call and passes it to the static injectPlurals, which can also
 * be called directly with a formatter already in hand.
 */
package com.evernote.ui.notebook;

import com.evernote.android.plurals.PluralFormatter;

public final class NotebookFragmentInjector implements dagger.MembersInjector<NotebookFragment> {
    private final javax.inject.Provider<PluralFormatter> pluralFormatterProvider;

    public NotebookFragmentInjector(javax.inject.Provider<PluralFormatter> pluralFormatterProvider) {
        this.pluralFormatterProvider = pluralFormatterProvider;
    }

    @Override
    public void injectMembers(NotebookFragment instance) {
        injectPlurals(instance, pluralFormatterProvider.get());
    }

    public static void injectPlurals(NotebookFragment fragment, PluralFormatter pluralFormatter) {
        fragment.pluralFormatter = pluralFormatter;
    }
}
