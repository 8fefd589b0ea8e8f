/*
 * Opens MessageThreadActivity with the Intent that OpenWorkChatTask uses, over rows inserted
 * directly into the account's message tables, and waits for the chat fragment's adapter to appear.
 * The tests check grouping by sender, that a send queues an outbound_messages row and clears the
 * input, that the note-attachment tooltip appears only once, that a message from a nameless
 * identity no longer in the thread is still shown, and that emoji input up to the body's byte
 * limit is kept. Loading and sending happen off the test thread, so the code polls every 20 ms
 * with looper idles for up to 1500 rounds, about 30 seconds.
 */
package com.evernote.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.message.AttachmentType;
import com.evernote.ui.phone.ActivityRouter;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The message thread screen, opened as OpenWorkChatTask opens it, on a thread of the account's store. */
@RunWith(RobolectricTestRunner.class)
public class MessageThreadScreenTest {

    /** Each test is a new process on a device: the graph of the last test's Application is not this one's. */
    @Before
    public void newProcess() {
        // Without the reset, the account manager and the other services would still belong to the
        // previous test's application.
        AppLocator.resetComponent();
    }

    @Test
    public void opensTheThreadGroupedBySenderAndQueuesWhatIsSent() throws Exception {
        AccountManager accountManager = AppLocator.accountManager();
        AbstractAccount account = accountManager.createAccount(7);
        // User id 7 is this account, so identity 1 (user 7, "Me") is the user and message 3 is the
        // user's own.
        account.getSessionInfo().setAuthToken("S=s1:U=7");
        accountManager.registerAccount(account, accountManager.buildAccountAuth(account));

        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        // last_message_id 3 points at the newest message inserted below.
        db.execSQL("INSERT INTO message_threads (message_thread_id, name, last_message_id) VALUES (40, 'Plans', 3)");
        db.execSQL("INSERT INTO identities (identity_id, user_id, name) VALUES (1, 7, 'Me'), (2, 8, 'Ann')");
        db.execSQL("INSERT INTO message_thread_participants VALUES (40, 1), (40, 2)");
        // sender_id holds user ids (8 for Ann, 7 for me), not identity ids; the sent_at values
        // place the messages in order 1, 2, 3.
        db.execSQL("INSERT INTO messages (message_id, message_thread_id, sender_id, sent_at, body) VALUES"
                + " (1, 40, 8, 1000, '<msg>hi</msg>'), (2, 40, 8, 2000, '<msg>lunch?</msg>'), (3, 40, 7, 3000, '<msg>yes</msg>')");

        Intent intent = new Intent("com.obnevio.voicenote.action.VIEW_MESSAGE_THREAD")
                .setClass(RuntimeEnvironment.getApplication(), ActivityRouter.getMessageThreadActivity())
                .putExtra("FRAGMENT_ID", 3750)
                .putExtra("ExtraThreadId", 40L);
        MessageThreadActivity activity = Robolectric.buildActivity(MessageThreadActivity.class, intent).setup().get();
        MessageThreadChatFragment fragment = (MessageThreadChatFragment) activity.getMainFragment();
        awaitAdapter(fragment);

        // Ann's two messages form one group, mine another: two timestamp rows and three messages.
        ListView list = activity.findViewById(R.id.message_list);
        // Five rows: one timestamp row for Ann's group and one for mine, plus three messages, so
        // position 2 is Ann's second message.
        assertEquals(5, list.getAdapter().getCount());
        // A null convertView makes the adapter build the row fresh, and the body shows without its
        // <msg> markup.
        TextView second = list.getAdapter().getView(2, null, list).findViewById(R.id.message);
        assertEquals("lunch?", second.getText().toString());
        EditText input = activity.findViewById(R.id.message_input);
        input.setText("see you");
        activity.findViewById(R.id.send_button).performClick();
        Cursor c = null;
        // Polls for the queued row for up to about 30 seconds; each earlier cursor is closed
        // before the query runs again, and the last one is kept for reading.
        for (int i = 0; i < 1500 && (c == null || c.getCount() == 0); i++) {
            if (c != null) {
                c.close();
            }
            Thread.sleep(20);
            c = db.rawQuery("SELECT body FROM outbound_messages WHERE message_thread_id = 40", null);
        }
        // If no row ever appeared, moveToFirst returns false and getString throws, which fails the
        // test.
        c.moveToFirst();
        assertEquals("<msg>see you</msg>", c.getString(0));
        c.close();
        // A successful send clears the input.
        assertEquals("", input.getText().toString());
    }

    @Test
    public void aNoteThatAColleagueSharesGetsTheAttachmentTooltipOnceWhileWorkChatIsOn() throws Exception {
        AccountManager accountManager = AppLocator.accountManager();
        AbstractAccount account = accountManager.createAccount(9);
        account.getSessionInfo().setAuthToken("S=s1:U=9");
        accountManager.registerAccount(account, accountManager.buildAccountAuth(account));
        // Work chat is switched on, because the tooltip is tested only while it is on.
        account.getAccountInfo().workChat.setValue(true);
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        db.execSQL("INSERT INTO message_threads (message_thread_id, name, last_message_id) VALUES (41, 'Trip', 1)");
        db.execSQL("INSERT INTO identities (identity_id, user_id, name) VALUES (1, 9, 'Me'), (2, 8, 'Ann')");
        db.execSQL("INSERT INTO message_thread_participants VALUES (41, 1), (41, 2)");
        db.execSQL("INSERT INTO messages (message_id, message_thread_id, sender_id, sent_at, body) VALUES (1, 41, 8, 1000, '<msg>look</msg>')");
        db.execSQL("INSERT INTO message_attachments (message_id, message_thread_id, guid, type, title, user_id)"
                + " VALUES (1, 41, 'g-1', ?, 'Trip plan', 8)", new Object[]{AttachmentType.NOTE.getValue()});

        Intent intent = new Intent("com.obnevio.voicenote.action.VIEW_MESSAGE_THREAD")
                .setClass(RuntimeEnvironment.getApplication(), ActivityRouter.getMessageThreadActivity())
                .putExtra("FRAGMENT_ID", 3750)
                .putExtra("ExtraThreadId", 41L);
        MessageThreadActivity activity = Robolectric.buildActivity(MessageThreadActivity.class, intent).setup().get();
        awaitAdapter((MessageThreadChatFragment) activity.getMainFragment());
        ListView list = activity.findViewById(R.id.message_list);
        // Position 1 is the message row after its timestamp row; drawing it is what opens the
        // tooltip.
        list.getAdapter().getView(1, null, list);

        PopupWindow tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(activity.getString(R.string.note_attachment_tooltip_title),
                ((TextView) tooltip.getContentView().findViewById(R.id.title)).getText().toString());
        // shown once: the row drawn again opens no new tooltip
        list.getAdapter().getView(1, null, list);
        // The same popup instance must still be the latest, so drawing the row again opened no new
        // tooltip.
        assertSame(tooltip, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void aMessageFromAFormerMemberWithoutANameIsShown() throws Exception {
        // A null name leaves identity 3 without a name.
        MessageThreadActivity activity = openThreadWithAFormerMember(11, null);
        ListView list = activity.findViewById(R.id.message_list);
        // The row still shows the body, even though its sender has no name and is not a
        // participant.
        TextView message = list.getAdapter().getView(1, null, list).findViewById(R.id.message);
        assertEquals("hello", message.getText().toString());
    }

    @Test
    public void aMessageOfEmojiUpToTheByteLimitCanBeTyped() throws Exception {
        MessageThreadActivity activity = openThreadWithAFormerMember(12, "Bo");
        EditText input = activity.findViewById(R.id.message_input);
        // 509 emoji are 2036 bytes of UTF-8, within the 2037 that a body holds besides its markup
        String text = "\uD83D\uDE00".repeat(509);
        input.setText(text);
        assertEquals(text, input.getText().toString());
    }

    /** Thread 42 of a signed-in user, with Ann and a message from user 10 no longer a member, of the given name. */
    private static MessageThreadActivity openThreadWithAFormerMember(int userId, String name) throws Exception {
        AccountManager accountManager = AppLocator.accountManager();
        AbstractAccount account = accountManager.createAccount(userId);
        account.getSessionInfo().setAuthToken("S=s1:U=" + userId);
        accountManager.registerAccount(account, accountManager.buildAccountAuth(account));
        SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        db.execSQL("INSERT INTO message_threads (message_thread_id, name, last_message_id) VALUES (42, 'Old team', 1)");
        // User 10 is identity 3, which is left out of message_thread_participants, so the sender
        // is a former member.
        db.execSQL("INSERT INTO identities (identity_id, user_id, name) VALUES (1, ?, 'Me'), (2, 8, 'Ann'), (3, 10, ?)",
                new Object[]{userId, name});
        db.execSQL("INSERT INTO message_thread_participants VALUES (42, 1), (42, 2)");
        db.execSQL("INSERT INTO messages (message_id, message_thread_id, sender_id, sent_at, body) VALUES (1, 42, 10, 1000, '<msg>hello</msg>')");

        Intent intent = new Intent("com.obnevio.voicenote.action.VIEW_MESSAGE_THREAD")
                .setClass(RuntimeEnvironment.getApplication(), ActivityRouter.getMessageThreadActivity())
                .putExtra("FRAGMENT_ID", 3750)
                .putExtra("ExtraThreadId", 42L);
        MessageThreadActivity activity = Robolectric.buildActivity(MessageThreadActivity.class, intent).setup().get();
        awaitAdapter((MessageThreadChatFragment) activity.getMainFragment());
        // The adapter is ready when the activity is returned.
        return activity;
    }

    /**
     * Sleeps 20 ms and idles the main looper up to 1500 times, about 30 seconds, so results posted
     * by the background load reach the fragment's adapter field; if it stays null, the assertion
     * reports the failure.
     */
    private static void awaitAdapter(MessageThreadChatFragment fragment) throws InterruptedException {
        for (int i = 0; i < 1500 && fragment.adapter == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the thread was never shown", fragment.adapter);
    }
}
