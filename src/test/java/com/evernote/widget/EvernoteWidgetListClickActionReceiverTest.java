/*
 * Checks that sending the list widget's click template with a reminder checkbox's fill-in queues
 * one MARK_DONE intent for the reminder service. Work is captured in the INTENTS list of the
 * QueuedWork shadow. The queued intent must carry the note and linked notebook ids under the
 * service's own extra names, together with the row's account.
 */
package com.evernote.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evernote.client.AbstractAccount;
import com.evernote.client.QueuedWork;
import com.evernote.client.ServiceQueues;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A tap on a row of the list widget: the list's click template completed with the row's fill-in. */
@RunWith(RobolectricTestRunner.class)
public class EvernoteWidgetListClickActionReceiverTest {

    @Before
    public void setUp() throws Exception {
        AppLocator.resetComponent();
        ServiceQueues.forgetEarlierPrograms();
    }

    @Test
    @Config(shadows = QueuedWork.class)
    public void tickingAnOpenReminderQueuesMarkDoneForItsNoteWithTheRowsAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(6105);
        // Cleared after sign-in, so only intents queued by the tap are counted.
        QueuedWork.INTENTS.clear();

        // the checkbox's fill-in of an open reminder, as the reminder list's rows set it
        Intent fillIn = new Intent();
        AppLocator.accountManager().putAccountInIntent(fillIn, account);
        fillIn.putExtra("EXTRA_REMINDER_DONE_UNDONE", "note-r1");
        fillIn.putExtra("EXTRA_LINKED_NOTEBOOK_GUID", "lnb-1");
        fillIn.putExtra("EXTRA_REMINDER_MARK_COMPLETE", true);
        // send completes the template's intent with the fill-in's extras, as a tap on a widget row
        // does. Idling then delivers what it starts.
        EvernoteWidgetListProvider.clickTemplate(app).send(app, 0, fillIn);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, QueuedWork.INTENTS.size());
        Intent work = QueuedWork.INTENTS.get(0);
        assertEquals("com.evernote.client.ReminderService.action.MARK_DONE", work.getAction());
        // The work intent uses other extra names than the fill-in: EXTRA_REMINDER_DONE_UNDONE
        // arrives as EXTRA_REMINDER_NOTE_GUID, and EXTRA_LINKED_NOTEBOOK_GUID arrives as
        // EXTRA_REMINDER_NOTE_LINKEDNB_GUID.
        assertEquals("note-r1", work.getStringExtra("EXTRA_REMINDER_NOTE_GUID"));
        assertEquals("lnb-1", work.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID"));
        assertEquals(6105, AppLocator.accountManager().getAccountFromIntent(work).getUserId());
    }
}
