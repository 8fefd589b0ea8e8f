package com.evernote.ui.expungeuser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The first step of deleting the account: confirming without an account name shows the error. */
@RunWith(RobolectricTestRunner.class)
public class VerifyAccountActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void confirmingWithoutANameShowsInvalidAccount() {
        AccountInfoPreferenceFragmentTest.signIn(4313);
        // a device with its storage mounted (else the screen shows the storage error first)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // as the settings' delete-account entry starts it (AccountExpungeClickListener)
        VerifyAccountActivity activity = Robolectric.buildActivity(VerifyAccountActivity.class,
                VerifyAccountActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();

        activity.findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.invalid_account), message.getText().toString());
    }
}
