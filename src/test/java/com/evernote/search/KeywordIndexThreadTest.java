/*
 * Signs in two accounts, starts the keyword index thread and interrupts it the first time either
 * account records that indexing is in progress. It then expects that neither account's index is
 * built, so one interrupt ends the run for both accounts. A single shared-preferences listener is
 * added to both accounts' info, and an AtomicBoolean limits it to one interrupt. join waits for
 * the thread to end before the checks.
 */
package com.evernote.search;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.SharedPreferences;

import com.evernote.AppPrefs;
import com.evernote.client.AbstractAccount;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/** The background thread that builds the offline search index of each signed-in account. */
@RunWith(RobolectricTestRunner.class)
public class KeywordIndexThreadTest {

    @Test
    public void anInterruptWhileIndexingTheFirstAccountStopsTheWholeRun() throws Exception {
        // Robolectric starts with no runtime permissions granted, so both storage permissions are
        // granted before the thread runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppLocator.resetComponent();
        // two signed-in accounts
        AppPrefs.TestPrefs.overrideLoginMultiAccountRestrictions.set(true);
        // Distinct user ids 4760 and 4761 register two separate accounts.
        AbstractAccount first = AccountInfoPreferenceFragmentTest.signIn(4760);
        AbstractAccount second = AccountInfoPreferenceFragmentTest.signIn(4761);

        // the thread is stopped as soon as it starts on whichever account comes first
        AtomicBoolean interrupted = new AtomicBoolean();
        SharedPreferences.OnSharedPreferenceChangeListener stopOnStart = (prefs, key) -> {
            // getAndSet returns the old value, so only the first matching change on either account
            // interrupts. Later writes of the same key, such as the flag being cleared, pass
            // through untouched.
            if ("SEARCH_INDEXING_IN_PROGRESS".equals(key) && !interrupted.getAndSet(true)) {
                Thread.currentThread().interrupt();
            }
        };
        // The listener goes on both accounts because the test does not fix which account is
        // indexed first.
        first.info().addChangeListener(stopOnStart);
        second.info().addChangeListener(stopOnStart);

        KeywordIndexThread thread = new KeywordIndexThread(RuntimeEnvironment.getApplication());
        thread.start();
        // join blocks until the thread has finished, so the checks see its final state.
        thread.join();

        // Neither index may be built: the interrupt during the first account must also keep the
        // second from being indexed.
        assertFalse(first.info().isKeywordIndexBuilt());
        assertFalse(second.info().isKeywordIndexBuilt());
    }
}
