/*
 * Filters preference change events, passing only those whose key equals the key of the preference
 * given at construction.
 */
package com.evernote;

import com.evernote.settings.PreferencesObserver;
import io.reactivex.functions.Predicate;

class IdMatchPredicate implements Predicate<PreferencesObserver.ChangeEvent> {
    final AppPrefs.Pref key;

    IdMatchPredicate(AppPrefs.Pref pref) {
        this.key = pref;
    }

    @Override
    public boolean test(PreferencesObserver.ChangeEvent changeEvent) throws Exception {
        // Uses equals, so only an exact string match passes the filter.
        return this.key.key.equals(changeEvent.getKey());
    }
}
