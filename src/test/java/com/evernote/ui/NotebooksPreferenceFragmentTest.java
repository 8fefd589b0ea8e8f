/*
 * Opens the settings screen on its notebooks page for a signed-in account and drives two of its
 * rows by calling their click listeners directly. The default notebook row starts the notebook
 * picker with joined notebooks left out. A picked answer fed back through the page's
 * onActivityResult then becomes the row's summary at once. For a free account the offline
 * notebooks row starts a paywall intent marked with the offline feature, not a notebook list.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.evernote.client.AbstractAccount;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notebooks page of the settings, for a free personal account. */
@RunWith(RobolectricTestRunner.class)
public class NotebooksPreferenceFragmentTest {

    @Before
    public void freshComponent() {
        // Resets the component AppLocator hands out before each test, so an earlier test's
        // component is not reused.
        AppLocator.resetComponent();
    }

    @Test
    public void picksTheDefaultNotebookThroughTheNotebookPicker() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4102);
        Intent intent = new Intent();
        intent.setClass(RuntimeEnvironment.getApplication(), EvernotePreferenceActivity.class);
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, NotebooksPreferenceFragment.class.getName());
        // The account rides in the intent, so the settings screen opens for this account and not
        // for another one.
        AppLocator.accountManager().putAccountToIntent(intent, account);

        EvernotePreferenceActivity activity = Robolectric.buildActivity(EvernotePreferenceActivity.class, intent).setup().get();
        // EXTRA_SHOW_FRAGMENT makes this page the first fragment of the activity's fragment
        // manager.
        NotebooksPreferenceFragment page = (NotebooksPreferenceFragment) activity.getFragmentManager()
                .getFragments().get(0);
        Preference defaultNotebook = page.findPreference("DEFAULT_PERSONAL_NOTEBOOK");
        assertEquals(activity.getString(R.string.default_personal_notebook), defaultNotebook.getTitle().toString());

        // The listener is called directly, as a tap on the row would call it; the started intent
        // is then read from the activity's shadow.
        defaultNotebook.getOnPreferenceClickListener().onPreferenceClick(defaultNotebook);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotebookPickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker is asked to leave joined notebooks out of its list.
        assertTrue(picker.getBooleanExtra("EXTRA_EXCLUDE_JOINED_NB", false));

        // the picker's answer shows at once as the row's summary
        Intent picked = new Intent().putExtra("EXTRA_NB_GUID", "nb-1").putExtra("EXTRA_NB_TITLE", "Travel");
        // nb-1 is never stored, yet the summary must show Travel, the title carried in the
        // answer's extras, for request 2 with RESULT_OK.
        page.onActivityResult(2, Activity.RESULT_OK, picked);
        assertEquals("Travel", defaultNotebook.getSummary().toString());
    }

    @Test
    public void aFreeAccountsOfflineNotebooksRowStopsAtThePaywall() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4125);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EvernotePreferenceActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, NotebooksPreferenceFragment.class.getName());
        AppLocator.accountManager().putAccountToIntent(intent, account);
        EvernotePreferenceActivity activity = Robolectric.buildActivity(EvernotePreferenceActivity.class, intent).setup().get();
        Preference offline = ((NotebooksPreferenceFragment) activity.getFragmentManager().getFragments().get(0))
                .findPreference("OFFLINE_NOTEBOOKS_PERSONAL");

        // Clicking the row on a free account must not open the offline notebook list.
        offline.getOnPreferenceClickListener().onPreferenceClick(offline);
        // the paywall (TierCarouselActivity's intent) with the offline feature, not the notebook list
        Intent paywall = shadowOf(activity).getNextStartedActivity();
        assertEquals("OFFLINE", paywall.getStringExtra("extra_highlighted_feature"));
        // The paywall intent names no component class, unlike the picker intent above.
        assertNull(paywall.getComponent());
    }
}
