package com.evernote.ui.notebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.notebookstack.NotebookStackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The notebook screen's page lists the account's stored notebooks. */
@RunWith(RobolectricTestRunner.class)
public class NotebookListPageFragmentTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void thePageListsTheStoredNotebooks() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4316);
        account.getNotebookUtil().createUniqueNotebook("Trips", false);

        // as the settings' offline-notebooks entry starts it (NotebooksPreferenceFragment)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotebookStackActivity.class);
        intent.putExtra("FRAGMENT_ID", 75);
        AppLocator.accountManager().putAccountExtra(intent, account);
        NotebookStackActivity stack = Robolectric.buildActivity(NotebookStackActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        NotebookListPageFragment page = null;
        for (Fragment child : stack.getMainFragment().getChildFragmentManager().getFragments()) {
            if (child instanceof NotebookListPageFragment) {
                page = (NotebookListPageFragment) child;
            }
        }
        ListView list = (ListView) page.getView();
        for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Trips", ((NotebookQuery.NotebookViewState) list.getAdapter().getItem(0)).name);
    }
}
