package com.evernote.ui.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search screen lists the recent searches, and a tap on one opens its results. */
@RunWith(RobolectricTestRunner.class)
public class SearchListFragmentTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void tappingARecentSearchOpensItsResults() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4111);
        ContentValues row = new ContentValues();
        row.put("query", "trip");
        row.put("is_business", 0);
        row.put("updated", System.currentTimeMillis());
        account.getDatabase().getWritableDatabase().insertOrThrow("search_history", null, row);

        // As EvernoteFragment.openSearchWithContext opens the screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.putExtra("SEARCH_CONTEXT", -1);
        intent.putExtra("SEARCH_CONTEXT_QUERY", (String) null);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();

        SearchListFragment list = null;
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SearchListFragment) {
                list = (SearchListFragment) fragment;
            }
        }
        ListView view = list.listView;
        assertEquals(1, view.getAdapter().getCount());

        view.performItemClick(view, 0, 0);

        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawerNoteListActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("trip", results.getStringExtra("KEY").trim());
        assertEquals(3, results.getIntExtra("FILTER_BY", -1));
    }
}
