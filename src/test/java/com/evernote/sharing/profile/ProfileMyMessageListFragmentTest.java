/*
 * Drives the my-messages list fragment against the signed-in account's own database. showMessage
 * inserts one row into the account's websocket table, hosts the fragment, and waits until the
 * fragment's messages list holds that row. The tests then lay out the RecyclerView so its first
 * row exists and act on that row: tapping agree on an invitation, calling the agree listener
 * directly, or tapping a message that carries an app link. The store answers on the main looper
 * from background threads, so waitFor polls a condition while idling that looper. Each test uses
 * its own user id and message id.
 */
package com.evernote.sharing.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.util.AppLocator;
import com.google.gson.Gson;
import com.obnevio.voicenote.R;
import com.obnevio.websocket.bean.WebSocketReceiveBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * The my-messages list: a message received over the web socket and stored for the signed-in
 * account is listed; agreeing to an invitation stores the answer and the row shows it; tapping
 * another message opens its link.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileMyMessageListFragmentTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    private static AbstractAccount signIn(int userId) {
        AccountManager manager = AppLocator.accountManager();
        AbstractAccount account = manager.createAccount(userId);
        // The token embeds the user id in hex. For example, 4101 gives S=s1:U=1005:token.
        account.getSessionInfo().setAuthToken("S=s1:U=" + Integer.toHexString(userId) + ":token");
        account.getSessionInfo().setUsername("user" + userId, true);
        manager.registerAccount(account, manager.buildAccountAuth(account));
        return account;
    }

    /** The store works on background threads and answers on the main looper. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1500 times with a 20 ms sleep, about 30 seconds, and stops as soon as the
        // condition holds. Each pass idles the main looper so that posted results are delivered.
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The condition is checked once more after the loop, so a timeout fails the test instead
        // of returning quietly.
        assertEquals(true, condition.getAsBoolean());
    }

    private static RecyclerView.ViewHolder firstRow(RecyclerView list) {
        // A RecyclerView creates no view holders until it is measured and laid out. An exact
        // 1080x1920 size gives it room for the first row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Returns null if position 0 was not laid out.
        return list.findViewHolderForAdapterPosition(0);
    }

    /** Stores the message of that type in the account's websocket table and shows the list with it. */
    private static ProfileMyMessageListFragment showMessage(AbstractAccount account, String id, String type,
            WebSocketReceiveBean.Data data) throws Exception {
        // The time is stored as a millisecond string, set just before the insert.
        data.time = String.valueOf(System.currentTimeMillis());
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("type", type);
        // The payload goes into the data column as Gson JSON, the same form the tests later parse
        // back.
        row.put("data", new Gson().toJson(data));
        account.getDatabaseHelper().getWritableDatabase().insert("websocket", null, row);

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProfileMyMessageListFragment fragment = new ProfileMyMessageListFragment();
        // commitNow attaches the fragment at once, so its view exists when the caller looks it up.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Exactly one message is expected, since each test stores one row for its own account.
        waitFor(() -> fragment.messages.size() == 1);
        return fragment;
    }

    @Test
    public void invitationIsListedAndAgreeingStoresTheAnswer() throws Exception {
        AbstractAccount account = signIn(4101);
        WebSocketReceiveBean.Data data = new WebSocketReceiveBean.Data();
        data.title = "Invitation";
        data.content = "Ann shared a note with you";
        // Type "1" is used for invitations here: its row shows the agree control and hides the
        // status text.
        ProfileMyMessageListFragment fragment = showMessage(account, "m1", "1", data);
        FragmentActivity activity = fragment.getActivity();

        RecyclerView list = fragment.getView().findViewById(R.id.profile_my_message_list);
        View item = firstRow(list).itemView;
        assertEquals("Invitation", ((TextView) item.findViewById(R.id.profile_my_message_title)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.profile_my_message_agree).getVisibility());
        assertEquals(View.GONE, item.findViewById(R.id.profile_my_message_status).getVisibility());

        item.findViewById(R.id.profile_my_message_agree).performClick();
        // The wait ends once the in-memory message carries agree "1"; the stored row is then read
        // back from the database.
        waitFor(() -> "1".equals(fragment.messages.get(0).data.agree));

        // The stored JSON must carry agree "1" and read true, so agreeing also marks the message
        // as read.
        try (Cursor cursor = account.getDatabaseHelper().getReadableDatabase()
                .rawQuery("SELECT data FROM websocket WHERE id = ?", new String[]{"m1"})) {
            cursor.moveToFirst();
            WebSocketReceiveBean.Data stored = new Gson().fromJson(cursor.getString(0), WebSocketReceiveBean.Data.class);
            assertEquals("1", stored.agree);
            assertEquals(true, stored.read);
        }
        // firstRow lays the list out again, so the row now reflects the updated message.
        item = firstRow(list).itemView;
        TextView status = item.findViewById(R.id.profile_my_message_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        // The status shows the agreed string from resources, and the agree control is hidden.
        assertEquals(activity.getString(R.string.profile_message_agreed), status.getText().toString());
        assertEquals(View.GONE, item.findViewById(R.id.profile_my_message_agree).getVisibility());
    }

    @Test
    public void theMessageAgreeControlStoresAgreed() throws Exception {
        AbstractAccount account = signIn(4103);
        ProfileMyMessageListFragment fragment = showMessage(account, "m3", "1", new WebSocketReceiveBean.Data());
        RecyclerView list = fragment.getView().findViewById(R.id.profile_my_message_list);
        // The listener gets the adapter, position 0 and the message, and is called with a null
        // view, so its work must not depend on the clicked view.
        new MessageAgreeClickListener((ProfileMyMessageListFragment.ProfileMyMessagesAdapter) list.getAdapter(),
                0, fragment.messages.get(0)).onClick(null);

        // The in-memory change is checked without waiting; only the database write is awaited.
        assertEquals("1", fragment.messages.get(0).data.agree);
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        // The query runs again on each poll, because the write completes on a background thread.
        waitFor(() -> {
            try (Cursor cursor = db.rawQuery("SELECT data FROM websocket WHERE id = ?", new String[]{"m3"})) {
                cursor.moveToFirst();
                return "1".equals(new Gson().fromJson(cursor.getString(0), WebSocketReceiveBean.Data.class).agree);
            }
        });
    }

    @Test
    public void tappingAMessageWithAnAppLinkOpensOneScreen() throws Exception {
        AbstractAccount account = signIn(4102);
        WebSocketReceiveBean.Data data = new WebSocketReceiveBean.Data();
        data.title = "Your notes";
        data.url = "evervoicenote://allNotes";
        // Type "3" with an app-scheme url; tapping the row must mark it read and start an
        // activity.
        ProfileMyMessageListFragment fragment = showMessage(account, "m2", "3", data);
        FragmentActivity activity = fragment.getActivity();
        firstRow(fragment.getView().findViewById(R.id.profile_my_message_list)).itemView.performClick();
        // Waits until read is set before checking for the started activity.
        waitFor(() -> fragment.messages.get(0).data.read);

        // Exactly one activity start: the first lookup finds one and the second finds none.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
