package com.evernote.ui.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.ce.event.UserInfo;
import com.evernote.client.AbstractAccount;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.NoteHeaderView;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * The note header's row of the people who have the note open: the editor's awareness changes reach
 * it through the header (NoteHeaderController.showCollaborators); newcomers slide in and the row is
 * redrawn once they are in, a leaver fades out and is gone, a tap on an avatar lists everyone in a
 * popup, and a wholesale change redraws the row.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteRtePortraitFragmentTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void theHeaderShowsWhoHasTheNoteOpenDropsWhoLeftAndListsThemOnATap() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4311);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NoteHeaderView header = new NoteHeaderView(activity, null, account, v -> { });
        activity.setContentView(header);
        shadowOf(Looper.getMainLooper()).idle();
        NoteRtePortraitFragment row = (NoteRtePortraitFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.portraitFrame);

        int[] redrawn = {0};
        row.getPortraitAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redrawn[0]++;
            }
        });
        header.showCollaborators(Arrays.asList(new UserInfo("1", "Ann", "#ff0000", null),
                new UserInfo("2", "Bob", "#00ff00", null)), "op1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the row is redrawn as the newcomers come, and by the awareness listener once they have slid in
        assertEquals(2, redrawn[0]);
        assertEquals(2, row.getPortraitAdapter().getItemCount());
        assertEquals(2, row.getRvInfos().getChildCount());

        header.showCollaborators(Collections.singletonList(new UserInfo("1", "Ann", "#ff0000", null)), "op2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, row.getPortraitAdapter().getItemCount());
        assertEquals("Ann", row.getPortraitAdapter().getUsers().get(0).name);
        assertEquals("op2", row.getLastOperationId());

        row.getRvInfos().getChildAt(0).performClick();
        PopupWindow everyone = row.getPopupWindow();
        assertTrue(everyone != null && everyone.isShowing());

        // everyone changed at once: the list closes and the row shows the new people
        header.showCollaborators(Arrays.asList(new UserInfo("2", "Bob", "#00ff00", null),
                new UserInfo("3", "Cy", "#0000ff", null)), "op3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(everyone.isShowing());
        assertEquals(2, row.getPortraitAdapter().getItemCount());
        assertEquals("Cy", row.getPortraitAdapter().getUsers().get(1).name);
        assertEquals(2, row.getCurrentUsers().size());
    }
}
