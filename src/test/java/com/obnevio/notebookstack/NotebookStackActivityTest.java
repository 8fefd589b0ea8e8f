/*
 * Opens the preference activity straight on the notebooks page for a paid account at plus level,
 * clicks the offline notebooks entry, and follows the started intent into the notebook stack
 * activity. It checks the intent's target and fragment id, that the stack shows the notebook list,
 * and that the stack runs as the same account.
 */
package com.obnevio.notebookstack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.evernote.account.ServiceLevel;
import com.evernote.client.AbstractAccount;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.NotebooksPreferenceFragment;
import com.evernote.ui.notebook.NotebookFragment;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings' offline notebooks entry of a paid account opens the notebook stack on the notebook list. */
@RunWith(RobolectricTestRunner.class)
public class NotebookStackActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void offlineNotebooksEntryOpensTheNotebookList() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4815);
        // The level is raised before the settings open, so the page is built for a paid account.
        account.getSessionInfo().setServiceLevel(ServiceLevel.PLUS, true);
        Intent intent = new Intent();
        intent.setClass(RuntimeEnvironment.getApplication(), EvernotePreferenceActivity.class);
        // The platform's show-fragment extra makes the preference activity open this page directly
        // instead of its header list.
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, NotebooksPreferenceFragment.class.getName());
        // This carries the signed-in account in the intent, and the stack's account is later
        // compared against it.
        AppLocator.accountManager().putAccountToIntent(intent, account);
        EvernotePreferenceActivity settings = Robolectric.buildActivity(EvernotePreferenceActivity.class, intent).setup().get();
        // This is the platform fragment manager, which matches the platform preference classes.
        // The notebooks page is its first fragment.
        NotebooksPreferenceFragment page = (NotebooksPreferenceFragment) settings.getFragmentManager().getFragments().get(0);

        Preference offline = page.findPreference("OFFLINE_NOTEBOOKS_PERSONAL");
        // The click listener is called directly with the preference itself, so no list rows need
        // to be laid out.
        offline.getOnPreferenceClickListener().onPreferenceClick(offline);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(NotebookStackActivity.class.getName(), next.getComponent().getClassName());
        // Defaulting to 0 makes a missing extra fail; the entry must ask for fragment id 75.
        assertEquals(75, next.getIntExtra("FRAGMENT_ID", 0));

        NotebookStackActivity stack = Robolectric.buildActivity(NotebookStackActivity.class, next).setup().get();
        assertTrue(stack.getMainFragment() instanceof NotebookFragment);
        // User ids are compared rather than account objects, so the check holds even if the stack
        // resolves a different account object for the same user.
        assertEquals(account.getUserId(), stack.getAccount().getUserId());
    }
}
