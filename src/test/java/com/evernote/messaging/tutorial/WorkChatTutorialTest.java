package com.evernote.messaging.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.evernote.Prefs;
import com.evernote.client.AbstractAccount;
import com.evernote.messages.InAppMessage;
import com.evernote.messages.MessageCard;
import com.evernote.messages.MessageManager;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After an upgrade from an old version, a screen's dialog call shows the work chat tutorial once; paging to its end completes it. */
@RunWith(RobolectricTestRunner.class)
public class WorkChatTutorialTest {

    @Before
    public void freshProgram() {
        AppLocator.resetComponent();
        MessageManager manager = MessageManager.getInstance();
        // the manager is process-wide: a new process starts with no dialog up and the tutorial never shown
        manager.setDialogState(MessageCard.CardKey.WC_TUTORIAL_EXISTING, MessageCard.CardState.NOT_SHOWN);
        // the search upsell, which a free account is offered before it, was shown earlier
        manager.setDialogState(MessageCard.CardKey.SEARCH_UPSELL, MessageCard.CardState.SHOWN);
    }

    @Test
    public void anUpgradedInstallShowsTheTutorialOnceAndPagingToTheEndCompletesIt() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4721);
        // the app's start writes the version it was upgraded from
        Prefs.getAppPrefs(RuntimeEnvironment.getApplication()).edit().putInt("prev_version_code", 1500).commit();

        // what EvernoteFragmentActivity.onResume asks for
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MessageManager.getInstance().showDialogInternal(screen, account, null, InAppMessage.Trigger.OTHER);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(WorkChatTutorial.class.getName(), intent.getComponent().getClassName());

        WorkChatTutorial tutorial = Robolectric.buildActivity(WorkChatTutorial.class, intent).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.view_pager);
        assertEquals(WorkChatTutorial.LAYOUTS.length, pager.getAdapter().getCount());
        pager.setCurrentItem(WorkChatTutorial.LAYOUTS.length - 1);
        assertTrue(tutorial.isFinishing());
        assertEquals(MessageCard.CardState.COMPLETE, MessageManager.getInstance().getState(MessageCard.CardKey.WC_TUTORIAL_EXISTING));

        // it is not offered again
        MessageManager.getInstance().showDialogInternal(screen, account, null, InAppMessage.Trigger.OTHER);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
