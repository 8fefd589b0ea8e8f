/*
 * Checks that PreferencesObserver turns commits to a SharedPreferences file into ChangeEvents that
 * carry the changed key. A put is reported once, a clear() adds no event, and nothing arrives
 * after the subscriber disposes.
 */
package com.evernote.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.observers.TestObserver;

@RunWith(RobolectricTestRunner.class)
public class PreferencesObserverTest {

    @Test
    public void changesAreReportedWithTheirKeyAndClearingIsNot() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("observed", Context.MODE_PRIVATE);
        // test() subscribes at once, so every commit below is seen.
        TestObserver<PreferencesObserver.ChangeEvent> observer = new PreferencesObserver(prefs).observe().test();

        prefs.edit().putString("PIN_TIMEOUT", "5").commit();
        // The clear must add no event, so the count stays at the single put.
        prefs.edit().clear().commit();

        observer.assertNoErrors();
        observer.assertValueCount(1);
        assertEquals("PIN_TIMEOUT", observer.values().get(0).getKey());

        // After dispose, a further commit must not reach the observer, so the count is still one.
        observer.dispose();
        prefs.edit().putString("PIN_TIMEOUT", "6").commit();
        observer.assertValueCount(1);
    }
}
