package com.evernote.clipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evernote.client.AbstractAccount;
import com.evernote.deeplink.DeepLinkHandler;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.ActivityLifecycleTracker;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The clipper's education dialog, opened by its deep link. */
@RunWith(RobolectricTestRunner.class)
public class ClipperEducationDialogActivityTest {

    @Before
    public void setUp() {
        AppLocator.resetComponent();
    }

    @Test
    public void theDeepLinkOpensTheDialogAndItsOkButtonClosesIt() throws Exception {
        // the link comes from the browser, with no screen of the app in front; the test JVM's
        // activity tracker still counts the screens that earlier tests' programs left started
        Field started = ActivityLifecycleTracker.class.getDeclaredField("startedCount");
        started.setAccessible(true);
        started.setInt(AppLocator.visibility(), 0);
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(6102);
        Intent intent = DeepLinkHandler.getIntentForDeepLink(account, RuntimeEnvironment.getApplication(),
                "evervoicenote://clipperEducation");
        assertEquals(ClipperEducationDialogActivity.class.getName(), intent.getComponent().getClassName());

        ClipperEducationDialogActivity dialog = Robolectric.buildActivity(ClipperEducationDialogActivity.class, intent)
                .setup().get();
        assertFalse(dialog.isFinishing());
        dialog.findViewById(R.id.ok_button).performClick();
        assertTrue(dialog.isFinishing());
    }
}
