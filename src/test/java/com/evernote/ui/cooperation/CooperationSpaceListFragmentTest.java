/*
 * Seeds space rows straight into the account's co_space table and opens the spaces screen to check
 * what it lists. openSpaces points the service at a closed local port and builds the host
 * activity. It polls the main looper until the adapter holds the expected row count, then measures
 * and lays out the list so row views exist. One test checks that only the active space is listed
 * and that a tap opens its screen with the right id and title. The other fixes the default time
 * zone to check the afternoon time label.
 */
package com.evernote.ui.cooperation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.TimeZone;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.space.VelviTraActivity;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The spaces screen of the home page lists the stored active spaces; a tap opens the space's screen. */
@RunWith(RobolectricTestRunner.class)
public class CooperationSpaceListFragmentTest {

    /**
     * Resets the locator's component so only this test's account and rows are seen.
     */
    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void listsTheActiveSpacesAndATapOpensOne() throws Exception {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4314);
        // Both spaces carry an update time of 2000 ms after the epoch, far from today; the second
        // is stored inactive and must be left out.
        addSpace(account, "sp-1", "Team trip", 1, "2000");
        addSpace(account, "sp-2", "Old space", 0, "2000");

        // the header row and the one active space
        RecyclerView list = openSpaces(account, 2);
        // Position 0 is the header, so the one space is at 1; this returns null unless the list
        // was laid out, as openSpaces does.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Team trip", ((TextView) row.findViewById(R.id.space_name)).getText().toString());

        row.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CooperationSpaceDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The tap passes the space's guid as the id extra.
        assertEquals("sp-1", opened.getStringExtra(CooperationSpaceDetailActivity.EXTRA_SPACE_ID));

        CooperationSpaceDetailActivity detail = Robolectric.buildActivity(CooperationSpaceDetailActivity.class, opened)
                .setup().get();
        // Runs what the screen posted to the main looper during setup before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Team trip", ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void aSpaceUpdatedThisAfternoonShowsItsTimeOnATwelveHourClock() throws Exception {
        // The JVM's default zone is saved and restored in finally, since setDefault changes it for
        // every later test in the same JVM.
        TimeZone zone = TimeZone.getDefault();
        // the rows count the day in China's time, as on a device there
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4315);
            long now = System.currentTimeMillis();
            // Local midnight in Shanghai, which is UTC+8: 28800000 ms is eight hours and 86400000
            // ms one day. For example, at 10:00 UTC it is 18:00 there, the remainder is 18 hours,
            // and subtracting it gives that day's 00:00 local.
            long midnight = now - (now + 28800000L) % 86400000L;
            // Midnight plus 15 h 30 min is 15:30 local the same day, which the row shows as
            // afternoon 03:30 on a twelve-hour clock.
            addSpace(account, "sp-3", "Team trip", 1, String.valueOf(midnight + 15 * 3600000L + 30 * 60000L));

            View row = openSpaces(account, 2).findViewHolderForAdapterPosition(1).itemView;
            assertEquals("Afternoon 03:30", ((TextView) row.findViewById(R.id.update_date)).getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Opens the spaces screen as the home page's space button does and lays out its list of that many rows. */
    private static RecyclerView openSpaces(AbstractAccount account, int rows) throws Exception {
        // the space service (asked by the space's screen) is a port of this machine that nothing serves
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        // The port was freed on leaving the try block, so requests to it are refused.
        account.getSessionInfo().setServiceUrl("http://localhost:" + port, true);
        // as the home page's space button starts it (HomeHeaderView)
        VelviTraActivity activity = Robolectric.buildActivity(VelviTraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VelviTraActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.cooperate_space_list);
        // Polls up to 1500 times with 20 ms sleeps, about 30 seconds, idling the main looper each
        // time so loaded rows can reach the adapter.
        for (int i = 0; i < 1500 && list.getAdapter().getItemCount() < rows; i++) {
            Thread.sleep(20L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(rows, list.getAdapter().getItemCount());
        // An exact 1080 by 1920 measure and layout make the RecyclerView bind its visible rows;
        // without them findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Inserts one space row; insertOrThrow throws on a failed insert, such as a constraint
     * violation, instead of returning -1.
     */
    private static void addSpace(AbstractAccount account, String guid, String name, int active, String updateTime) throws Exception {
        ContentValues row = new ContentValues();
        row.put("guid", guid);
        row.put("name", name);
        row.put("create_time", 1000L);
        row.put("update_time", updateTime);
        row.put("owner_user_id", "4314");
        // 1 stores the space as active and 0 as inactive, which the first test relies on.
        row.put("is_active", active);
        account.getDatabase().getWritableDatabase().insertOrThrow("co_space", null, row);
    }
}
