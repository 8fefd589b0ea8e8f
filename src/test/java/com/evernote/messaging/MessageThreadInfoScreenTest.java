package com.evernote.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The thread's info screen, opened as the thread screen's info action opens it. */
@RunWith(RobolectricTestRunner.class)
public class MessageThreadInfoScreenTest {

    @Before
    public void newProcess() {
        AppLocator.resetComponent();
    }

    @Test
    public void listsTheOtherPeopleAndTheSharedNotebookAndMarksOneForRemoval() throws Exception {
        AccountManager accountManager = AppLocator.accountManager();
        AbstractAccount account = accountManager.createAccount(7);
        account.getSessionInfo().setAuthToken("S=s1:U=7");
        accountManager.registerAccount(account, accountManager.buildAccountAuth(account));

        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        db.execSQL("INSERT INTO message_threads (message_thread_id, name, last_message_id) VALUES (40, 'Plans', 1)");
        db.execSQL("INSERT INTO identities (identity_id, user_id, name) VALUES (1, 7, 'Me'), (2, 8, 'Ann'), (3, 9, 'Bob')");
        db.execSQL("INSERT INTO message_thread_participants VALUES (40, 1), (40, 2), (40, 3)");
        db.execSQL("INSERT INTO messages (message_id, message_thread_id, sender_id, sent_at, body) VALUES"
                + " (1, 40, 8, 1000, '<msg>see this</msg>')");
        db.execSQL("INSERT INTO message_attachments (message_id, message_thread_id, guid, shard_id, type, title, user_id) VALUES"
                + " (1, 40, 'nb-1', 's2', 2, 'Trip', 8)");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageThreadActivity.class)
                .putExtra("ExtraThreadId", 40L)
                .putExtra(MessageThreadInfoFragment.EXTRA_SHOW_INFO, true);
        MessageThreadActivity activity = Robolectric.buildActivity(MessageThreadActivity.class, intent).setup().get();
        MessageThreadInfoFragment fragment = (MessageThreadInfoFragment) activity.getMainFragment();
        ListView list = activity.findViewById(R.id.list);
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListAdapter adapter = list.getAdapter();
        assertNotNull("the thread's info was never shown", adapter);

        // People header, Ann, Bob (not me); then the attachments header and the notebook.
        assertEquals(5, adapter.getCount());
        assertEquals(8, ((ContactIdentity) adapter.getItem(1)).userId);
        assertEquals(9, ((ContactIdentity) adapter.getItem(2)).userId);
        View notebookRow = adapter.getView(4, null, list);
        assertEquals("Trip", ((TextView) notebookRow.findViewById(R.id.attachment_name)).getText().toString());

        // Bob's remove button marks him for removal.
        View bobRow = adapter.getView(2, null, list);
        bobRow.findViewById(R.id.remove_user).performClick();
        assertEquals(1, fragment.selectedParticipants.size());
        assertTrue(fragment.selectedParticipants.contains(adapter.getItem(2)));
    }
}
