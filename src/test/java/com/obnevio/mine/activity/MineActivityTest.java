/*
 * Tests the account page reached from the main header's avatar. The click's started intent is
 * taken from the host activity's shadow and used to build the page, whose content, quota line and
 * settings row are then checked. Each test signs in its own account on a fresh component. The
 * settings test follows a second started intent into the preference screen.
 */
package com.obnevio.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.util.AppLocator;
import com.obnevio.main.view.VoiceMainHeaderView;
import com.obnevio.mine.fragment.MineFragment;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "mine" screen (the account page), opened as the main header's avatar opens it. */
@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void headerAvatarOpensTheMinePage() {
        AccountInfoPreferenceFragmentTest.signIn(4812);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The header is built in code on a bare host activity; only its avatar click matters here.
        VoiceMainHeaderView header = new VoiceMainHeaderView(host);

        header.findViewById(R.id.header_view_avatar).performClick();

        // The click only records the intent in the shadow, and the page is built from that intent
        // by hand in the next steps.
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(MineActivity.class.getName(), next.getComponent().getClassName());
        MineActivity mine = Robolectric.buildActivity(MineActivity.class, next).setup().get();
        assertTrue(mine.getMainFragment() instanceof MineFragment);
        assertNotNull(mine.findViewById(R.id.mine_user_name));
    }

    @Test
    public void theUsageLineCountsTheDaysUntilTheUploadQuotaResets() {
        // The quota resets in 15 days and 12 hours, which is 372 hours. The line must show "15",
        // so the partial day is dropped, and the extra half day keeps the count away from a day
        // boundary while the test runs.
        AccountInfoPreferenceFragmentTest.signIn(4814).getSessionInfo()
                .setUploadLimitEnd(System.currentTimeMillis() + java.util.concurrent.TimeUnit.HOURS.toMillis(15 * 24 + 12), false);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new VoiceMainHeaderView(host).findViewById(R.id.header_view_avatar).performClick();
        MineActivity mine = Robolectric.buildActivity(MineActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();

        assertEquals(mine.getString(R.string.redesign_mine_usage_desc, "15"),
                ((android.widget.TextView) mine.findViewById(R.id.mine_account_usage_desc)).getText().toString());
    }

    @Test
    public void theSettingsRowScrollsIntoSightAndOpensTheSettings() {
        AccountInfoPreferenceFragmentTest.signIn(4813);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new VoiceMainHeaderView(host).findViewById(R.id.header_view_avatar).performClick();
        MineActivity mine = Robolectric.buildActivity(MineActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Posted work is drained so the page's rows are laid out before scrolling.
        shadowOf(Looper.getMainLooper()).idle();

        // the page scrolls to its last rows, the settings row among them, clear of the row above it
        NestedScrollView page = mine.findViewById(R.id.mine_scroll_view);
        // Asking for the content's full height overshoots the range. The scroll view clamps to its
        // range, so this lands at the bottom of the page.
        page.scrollTo(0, page.getChildAt(0).getHeight());
        View settings = mine.findViewById(R.id.mine_settings);
        // A true result means part of the settings row is on screen after the scroll. The next
        // check keeps the row below the activities row rather than overlapping it.
        assertTrue(settings.getGlobalVisibleRect(new Rect()));
        assertTrue(settings.getTop() >= mine.findViewById(R.id.mine_activities).getBottom());

        settings.performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(EvernotePreferenceActivity.class.getName(), next.getComponent().getClassName());
        EvernotePreferenceActivity settingsPage = Robolectric.buildActivity(EvernotePreferenceActivity.class, next).setup().get();
        // The settings screen must stay open for this account and list entries, rather than
        // finishing at once.
        assertFalse(settingsPage.isFinishing());
        assertTrue(settingsPage.getListView().getCount() > 0);
    }
}
