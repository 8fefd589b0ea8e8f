/*
 * Checks that ShareDialogActivity shows a ShareNoteDialog when started with share type 1 and a
 * note guid, as a clip save would start it, for a signed-in account that has a bound mobile
 * number. After setup the main looper is idled so posted work runs. The latest dialog Robolectric
 * recorded must then be that dialog, and it must be showing.
 */
package com.evernote.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.evernote.account.UserPhone;
import com.evernote.client.AbstractAccount;
import com.evernote.util.AppLocator;
import com.obnevio.share.dialog.ShareNoteDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** After a web clip saved with "share now", the share screen opens the note's share dialog. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void opensTheShareDialogOfTheClippedNote() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4794);
        UserPhone phone = new UserPhone();
        phone.setPhoneNumber("13800000000");
        // The bound phone is set on the session before the screen starts, so it is already present
        // when the screen reads the account.
        account.getSessionInfo().setBindedMobile(phone);

        // the intent that the clip's save (ClipDraftThread) starts
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDialogActivity.class)
                .putExtra("EXTRA_SHARE_TYPE", 1)
                .putExtra("GUID", "note-s1");
        Robolectric.buildActivity(ShareDialogActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareNoteDialog);
        assertTrue(dialog.isShowing());
    }
}
