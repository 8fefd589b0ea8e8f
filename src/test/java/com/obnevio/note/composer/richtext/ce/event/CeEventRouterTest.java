/*
 * Exercises the router that the block editor passes its events to, inside a new super note opened
 * from its skittle. The helper creates the note activity, wraps the main SuperNoteFragment in an
 * event context and routes one event. Each menu test then reads the dialog that event showed and
 * counts or checks its options. The last test instead fully sets up the activity, sends an
 * awareness event through the fragment's composer, and reads the header's portrait list.
 */
package com.obnevio.note.composer.richtext.ce.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.evernote.account.ServiceLevel;
import com.evernote.android.ce.event.AwarenessChangeEvent;
import com.evernote.android.ce.event.CeEvent;
import com.evernote.android.ce.event.OpenAttachmentMenuEvent;
import com.evernote.android.ce.event.ShowBlockMenuEvent;
import com.evernote.android.ce.event.UserInfo;
import com.evernote.client.AbstractAccount;
import com.evernote.di.factory.Editor;
import com.evernote.note.composer.AttachmentList;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.note.NoteRtePortraitFragment;
import com.evernote.ui.skittles.QuickNoteSkittle;
import com.evernote.util.AppLocator;
import com.obnevio.supernote.note.SuperNoteFragment;
import com.obnevio.supernote.note.menu.AudioTranscribeOption;
import com.obnevio.supernote.note.menu.RenameOption;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import app.core.QuickNoteLauncher;
import app.note.wave.RichTextBridge;
import app.note.wave.WaveLoadQueue;

/** The super note skittle opens the block editor; a block menu event of its page, through the router, opens the tapped block's menu. */
@RunWith(RobolectricTestRunner.class)
public class CeEventRouterTest {

    @Before
    public void freshComponent() {
        // Reset before each test, so each one signs in and sets its service level on a fresh
        // component.
        AppLocator.resetComponent();
    }

    @Test
    public void aBlockMenuEventOfTheSuperNoteEditorOpensTheTableBlocksMenu() {
        // A table block's menu must hold exactly two options.
        routeInASuperNote(new ShowBlockMenuEvent("table", 0));

        // a table block offers copy and remove
        assertEquals(2, shownMenu().getListView().getAdapter().getCount());
    }

    @Test
    public void theAudioBlocksMenuOfAFreeAccountOffersNoTranscription() {
        // This event is routed first with the account as signed in, which the assertions below
        // treat as the free plan.
        routeInASuperNote(new OpenAttachmentMenuEvent("ab12", "ref", "memo.m4a", "audio/mp4", "loaded", null, 0));

        // transcription is a paid feature: rename, copy and remove only
        AlertDialog menu = shownMenu();
        assertEquals(3, menu.getListView().getAdapter().getCount());
        // Rename must be the first of the three options.
        assertSame(RenameOption.INSTANCE, menu.getListView().getAdapter().getItem(0));

        // a paid plan's audio block menu offers transcription first
        AbstractAccount active = AppLocator.accountManager().getActiveOrDefaultAccount();
        // The level is raised only for the second route and set back to basic right after. The
        // menu was already built while the level was premium, so restoring it does not change what
        // the menu offers.
        active.getSessionInfo().setServiceLevel(ServiceLevel.PREMIUM, true);
        routeInASuperNote(new OpenAttachmentMenuEvent("ab12", "ref", "memo.m4a", "audio/mp4", "loaded", null, 0));
        active.getSessionInfo().setServiceLevel(ServiceLevel.BASIC, true);
        // On the paid menu, transcription comes before rename.
        assertSame(AudioTranscribeOption.INSTANCE, shownMenu().getListView().getAdapter().getItem(0));
    }

    @Test
    public void anAwarenessEventOfThePageShowsWhoHasTheNoteOpenInTheEditorsHeader() {
        AccountInfoPreferenceFragmentTest.signIn(4303);
        // Unlike the helper, this activity goes through the full setup() lifecycle rather than
        // creation only.
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class, QuickNoteLauncher.INSTANCE.prepareIntent(
                RuntimeEnvironment.getApplication(), new Intent(), QuickNoteSkittle.SUPER_NOTE, false, null, null)).setup().get();
        activity.getSupportFragmentManager().executePendingTransactions();
        ((SuperNoteFragment) activity.getMainFragment()).composer.sendCeEvent(new AwarenessChangeEvent(Arrays.asList(
                new UserInfo("1", "Ann", "#ff0000", null), new UserInfo("2", "Bob", "#00ff00", null))));
        // idleFor advances the main looper's clock by two seconds and runs work posted with delays
        // up to then, so the awareness update reaches the portrait row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        NoteRtePortraitFragment row = (NoteRtePortraitFragment) activity.getSupportFragmentManager()
                .findFragmentById(com.obnevio.voicenote.R.id.portraitFrame);
        // There is one portrait per user in the event, so Ann and Bob give two items.
        assertEquals(2, row.getPortraitAdapter().getItemCount());
    }

    /** Opens a new super note (its skittle) and hands the event to the router that the CE editor hands its events to. */
    private static void routeInASuperNote(CeEvent event) {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4303);
        Intent intent = QuickNoteLauncher.INSTANCE.prepareIntent(RuntimeEnvironment.getApplication(), new Intent(),
                QuickNoteSkittle.SUPER_NOTE, false, null, null);
        // The activity is only created, not started or resumed, before the event is routed.
        NewNoteActivity activity = Robolectric.buildActivity(NewNoteActivity.class, intent).create().get();
        activity.getSupportFragmentManager().executePendingTransactions();

        EvernoteFragment main = activity.getMainFragment();
        assertTrue(main instanceof SuperNoteFragment);
        // as CeNoteFragment sets it up for the composer's ceEventConsumer
        RichTextBridge bridge = new RichTextBridge(activity);
        // Editor.CE_UNO marks the block editor in the context. The nulls and the empty attachment
        // list leave its other parts unset, and the load queue wraps the same bridge.
        CeEventRouter router = new CeEventRouter(new EventContext(bridge, Editor.CE_UNO, account, (SuperNoteFragment) main,
                activity, null, null, null, null, new AttachmentList(), new WaveLoadQueue(bridge)));
        router.route(event);
        // The menu is shown through posted main-thread work, so the looper is drained before
        // callers read the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog shownMenu() {
        // This fails unless the most recent dialog is an AlertDialog that is still showing. The
        // cast on return relies on that check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }
}
