/*
 * Drives the widget rerouting activity under Robolectric. Each test builds a widget button intent,
 * resolves it through the package manager to check the manifest routing, builds the resolved
 * activity, and reads what it started next from its shadow. The text case goes on to build the
 * composer from the forwarded intent. The OCR case expects the main screen, started with a flag.
 * An intent with no account must finish with nothing started. The audio case polls the main looper
 * until the composer asks for the microphone.
 */
package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.skittles.QuickNoteSkittle;
import com.evernote.util.AppLocator;
import com.evernote.util.WidgetUtils;
import com.obnevio.main.activity.VoiceMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

/** A widget's new note button goes through the rerouting screen to the widget's composer. */
@RunWith(RobolectricTestRunner.class)
public class WidgetNewNoteReroutingActivityTest {

    /**
     * Resets the locator's component before each test, so accounts signed in by an earlier test
     * are not reused here.
     */
    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void theWidgetsTextButtonOpensANewNoteInTheComposerAndItsOcrButtonTheMainScreen() {
        // Signs in a test account under this id; each test in this class uses a different id.
        AccountInfoPreferenceFragmentTest.signIn(4953);
        Application app = RuntimeEnvironment.getApplication();
        // the intent of the LG widget's text button (LGSmartBulletinWidget.updateWidgets)
        Intent tap = WidgetUtils.createIntentForNoteType(app, new Intent(), QuickNoteSkittle.TEXT);
        // Puts the signed-in account into the intent, as the widget's own intent carries it; the
        // second test shows the router starting nothing without it.
        AppLocator.accountManager().setAccountInIntent(tap, AppLocator.accountManager().getAccount());

        // Resolving the implicit intent checks that the manifest sends it to the rerouting
        // activity, not just that the activity works once named.
        ResolveInfo target = app.getPackageManager().resolveActivity(tap, 0);
        assertEquals(WidgetNewNoteReroutingActivity.class.getName(), target.activityInfo.name);
        // The intent is made explicit with the resolved class so Robolectric can build that
        // activity from it; setup runs create, start and resume.
        WidgetNewNoteReroutingActivity router = Robolectric.buildActivity(WidgetNewNoteReroutingActivity.class,
                tap.setClassName(app, target.activityInfo.name)).setup().get();
        // Returns, without launching it, the intent the router passed to startActivity during
        // setup.
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(WidgetNewNoteActivity.class.getName(), next.getComponent().getClassName());
        // The router only forwards: it finishes itself after starting the composer.
        assertTrue(router.isFinishing());

        // the widget's composer takes the widget action as the new note action
        WidgetNewNoteActivity composer = Robolectric.buildActivity(WidgetNewNoteActivity.class, next).setup().get();
        assertEquals("com.obnevio.voicenote.action.CREATE_NEW_NOTE", composer.getIntent().getAction());
        // Fragment commits are asynchronous; running the pending ones now makes the main fragment
        // available to check.
        composer.getSupportFragmentManager().executePendingTransactions();
        assertTrue(composer.getMainFragment() instanceof CeNoteFragment);

        // the OCR button goes to the main screen instead
        Intent ocr = WidgetUtils.createIntentForNoteType(app, new Intent(), QuickNoteSkittle.OCR);
        AppLocator.accountManager().setAccountInIntent(ocr, AppLocator.accountManager().getAccount());
        // Same resolve-then-name step as for the text button, done inline.
        ocr.setClassName(app, app.getPackageManager().resolveActivity(ocr, 0).activityInfo.name);
        Intent main = shadowOf(Robolectric.buildActivity(WidgetNewNoteReroutingActivity.class, ocr).setup().get()).getNextStartedActivity();
        assertEquals(VoiceMainActivity.class.getName(), main.getComponent().getClassName());
        // The default of false makes a missing extra fail this check.
        assertTrue(main.getBooleanExtra("extra_from_widget_ocr", false));
    }

    @Test
    public void aWidgetWhoseAccountIsNoLongerSignedInOpensNoComposer() {
        AccountInfoPreferenceFragmentTest.signIn(4955);
        Application app = RuntimeEnvironment.getApplication();
        // the text button of a widget that names no account of this device (its user signed out)
        Intent tap = WidgetUtils.createIntentForNoteType(app, new Intent(), QuickNoteSkittle.TEXT);
        // Unlike the first test, no account is put into the intent here.
        tap.setClassName(app, app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        WidgetNewNoteReroutingActivity router = Robolectric.buildActivity(WidgetNewNoteReroutingActivity.class, tap).setup().get();
        // getNextStartedActivity returns null when nothing was started.
        assertTrue(router.isFinishing());
        assertNull(shadowOf(router).getNextStartedActivity());
    }

    @Test
    public void theWidgetsAudioButtonStartsTheRecorderWhichFirstAsksForTheMicrophone() throws Exception {
        com.evernote.client.AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4954);
        // Gives the account a newly created notebook as its default before the composer opens.
        account.getSessionInfo().setDefaultNotebookGuid(account.getNotebookUtil().createUniqueNotebook("Inbox", false).guid);
        Application app = RuntimeEnvironment.getApplication();
        Intent tap = WidgetUtils.createIntentForNoteType(app, new Intent(), QuickNoteSkittle.AUDIO);
        AppLocator.accountManager().setAccountInIntent(tap, AppLocator.accountManager().getAccount());
        tap.setClassName(app, app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
        Intent next = shadowOf(Robolectric.buildActivity(WidgetNewNoteReroutingActivity.class, tap).setup().get()).getNextStartedActivity();
        WidgetNewNoteActivity composer = Robolectric.buildActivity(WidgetNewNoteActivity.class, next).setup().get();

        // once the note's draft is made, the editor asks for the microphone, as the new-note button's audio does
        ShadowActivity.PermissionsRequest asked = null;
        // Waits up to 30 seconds, sleeping 20 ms of real time each round so the work leading to
        // the request can progress between looper runs.
        for (long end = System.currentTimeMillis() + 30000; asked == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            // idleFor also moves the paused main looper's clock on by 100 ms, so delayed posts
            // run, not only those already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            asked = shadowOf(composer).getLastRequestedPermission();
        }
        // A null request means the wait ran out; otherwise the requested permissions must include
        // recording audio.
        assertTrue(asked != null && Arrays.asList(asked.requestedPermissions).contains(android.Manifest.permission.RECORD_AUDIO));
    }
}
