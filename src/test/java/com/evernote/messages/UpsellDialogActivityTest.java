/*
 * Drives upsell dialogs from a plain host Activity: the search upsell through
 * showSearchUpsellDialog, and the quota upsell through QuotaUpsellDialogProducer's wantToShow and
 * showDialog. Each test builds UpsellDialogActivity from the Intent the host recorded and checks
 * its upsell type. After the negative button, a second request starts nothing, or wantToShow
 * declines. MessageManager's dialog states and the activity's static showing flag live for the
 * whole process, so every test begins by clearing them.
 */
package com.evernote.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A free account that searches inside a note's attachments gets the search upsell, once within its cool-down. */
@RunWith(RobolectricTestRunner.class)
public class UpsellDialogActivityTest {

    @Before
    public void freshProgram() {
        AppLocator.resetComponent();
        // the message manager and the upsell's flag are process-wide: a new process starts with no dialog up
        MessageManager.getInstance().setDialogState(MessageCard.CardKey.SEARCH_UPSELL, MessageCard.CardState.NOT_SHOWN);
        // Clearing both the dialog state and the flag makes each test start as a new process
        // would, in whatever order JUnit runs the tests.
        UpsellDialogActivity.setIsShowingDialog(false);
    }

    @Test
    public void searchUpsellShowsForAFreeAccountAndNotAgainWithinItsCoolDown() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4711);
        // the note screen asks with its activity, as NoteViewFragment does
        Activity noteScreen = Robolectric.buildActivity(Activity.class).setup().get();
        UpsellDialogActivity.showSearchUpsellDialog(noteScreen, account, InAppMessage.Trigger.IN_NOTE);
        // The host activity launched the dialog, so the start is recorded on the host's shadow.
        Intent intent = shadowOf(noteScreen).getNextStartedActivity();
        assertEquals(UpsellDialogActivity.class.getName(), intent.getComponent().getClassName());

        UpsellDialogActivity dialog = Robolectric.buildActivity(UpsellDialogActivity.class, intent).setup().get();
        assertFalse(dialog.isFinishing());
        assertEquals(MessageCard.CardKey.SEARCH_UPSELL, dialog.getUpsellType());
        // The title view must show the search upsell's title string, which confirms the dialog
        // picked the search variant.
        assertEquals(dialog.getString(R.string.search_upsell_dialog_title),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());

        dialog.findViewById(R.id.negative_button).performClick();
        // The negative button closes the dialog.
        assertTrue(dialog.isFinishing());
        // a search soon after, within the upsell's cool-down, offers nothing
        UpsellDialogActivity.showSearchUpsellDialog(noteScreen, account, InAppMessage.Trigger.IN_NOTE);
        // A null start means the second request was dropped during the cool-down.
        assertNull(shadowOf(noteScreen).getNextStartedActivity());
    }

    @Test
    public void quotaUpsellShowsForAFreeAccountWithTenNotes() {
        // The setup resets only SEARCH_UPSELL, so the quota state is reset here; otherwise a "not
        // now" from the other quota test would make wantToShow decline.
        MessageManager.getInstance().setDialogState(MessageCard.CardKey.QUOTA_UPSELL, MessageCard.CardState.NOT_SHOWN);
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4712);
        // The first of the eleven counts is 10 and the rest are -1; with this setup wantToShow
        // must answer true for a free account.
        account.getInfo().setNoteCounts(10, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        UpsellDialogActivity.QuotaUpsellDialogProducer producer = new UpsellDialogActivity.QuotaUpsellDialogProducer();

        assertTrue(producer.wantToShow(home, account, InAppMessage.Trigger.OTHER));
        // An empty anonymous listener compiles only because every method of DialogListener has a
        // default body.
        producer.showDialog(home, account, new MessageCard.CardKey.DialogListener() { });
        Intent intent = shadowOf(home).getNextStartedActivity();
        UpsellDialogActivity dialog = Robolectric.buildActivity(UpsellDialogActivity.class, intent).setup().get();
        assertFalse(dialog.isFinishing());
        assertEquals(MessageCard.CardKey.QUOTA_UPSELL, dialog.getUpsellType());
    }

    @Test
    public void quotaUpsellTurnedDownWithNotNowIsNotOfferedAgain() {
        MessageManager.getInstance().setDialogState(MessageCard.CardKey.QUOTA_UPSELL, MessageCard.CardState.NOT_SHOWN);
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4713);
        account.getInfo().setNoteCounts(10, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1);
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        UpsellDialogActivity.QuotaUpsellDialogProducer producer = new UpsellDialogActivity.QuotaUpsellDialogProducer();
        producer.showDialog(home, account, new MessageCard.CardKey.DialogListener() { });
        UpsellDialogActivity dialog = Robolectric.buildActivity(UpsellDialogActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        dialog.findViewById(R.id.negative_button).performClick();
        assertTrue(dialog.isFinishing());
        // After "not now", wantToShow answers false for the same account and trigger that made it
        // answer true before.
        assertFalse(producer.wantToShow(home, account, InAppMessage.Trigger.OTHER));
    }
}
