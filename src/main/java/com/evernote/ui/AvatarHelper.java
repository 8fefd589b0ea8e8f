/*
 * Injects a PluralsProvider into NoteListFragment for the dependency injector and, separately,
 * builds a map of fake avatars from the test preferences.
 */
package com.evernote.ui;

import com.evernote.Evernote;
import com.evernote.AppPrefs;
import com.evernote.android.plurals.PluralsProvider;
import com.evernote.ui.avatar.Avatar;

import dagger.MembersInjector;

import java.util.HashMap;

public final class AvatarHelper implements MembersInjector<NoteListFragment> {
    private final javax.inject.Provider<PluralsProvider> pluralsProvider;

    public AvatarHelper(javax.inject.Provider<PluralsProvider> pluralsProvider) {
        this.pluralsProvider = pluralsProvider;
    }

    @Override
    public void injectMembers(NoteListFragment instance) {
        // Takes a value from the provider at injection time and writes it straight into the
        // fragment's plurals field.
        injectPlurals(instance, pluralsProvider.get());
    }

    /** Builds a map of fake avatars from the test preferences */
    public static HashMap<Integer, Avatar> buildAvatarMap() {

        // Prefs are initialized before the count is read; the count is stored as text, so a
        // non-numeric value makes parseInt throw NumberFormatException.
        AppPrefs.initPrefs();
        int count = Integer.parseInt(com.evernote.AppPrefs.TestPrefs.testFakeViewPresenceCount.getValue());
        HashMap<Integer, Avatar> tempMap = new HashMap<Integer, Avatar>();
        // Keys run from 0 to count-1 and only key 0 is primary; URLs and names cycle by modulo, so
        // with 3 tester names avatar 4 gets name index 1. A count of zero or less gives an empty
        // map.
        for (int i = 0; i < count; i++) {
            Avatar avatar = new Avatar();
            avatar.id = i;
            avatar.primary = (i == 0);
            avatar.avatarUrl = TestPreferenceActivity.linkedInAvatarUrls.get(i % TestPreferenceActivity.linkedInAvatarUrls.size());
            avatar.name = TestPreferenceActivity.testerNames.get(i % TestPreferenceActivity.testerNames.size());

            tempMap.put(i, avatar);
        }

        return tempMap;
    }

    public static void injectPlurals(NoteListFragment fragment, PluralsProvider plurals) {
        fragment.plurals = plurals;
    }
}
