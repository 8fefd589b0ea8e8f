package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.evernote.Prefs;
import com.evernote.client.AbstractAccount;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The test screen's "override a preference" entry writes a typed value into the prefs chosen. */
@RunWith(RobolectricTestRunner.class)
public class TestPreferenceActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void overrideEntryWritesTheTypedValueIntoTheAccountsPrefs() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4811);
        TestPreferenceActivity activity = Robolectric.buildActivity(TestPreferenceActivity.class).setup().get();
        Preference entry = activity.findPreference("override_arbitrary_pref");
        entry.getOnPreferenceClickListener().onPreferenceClick(entry);

        ListView scopes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        scopes.performItemClick(scopes.getAdapter().getView(1, null, scopes), 1, 1); // accountInfo
        AlertDialog values = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) values.findViewById(R.id.preference_name)).setText("qa_note_limit");
        ((EditText) values.findViewById(R.id.preference_value)).setText("14");
        values.findViewById(R.id.integer).performClick();
        values.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands its button click on through its handler

        assertEquals(14, account.getSessionInfo().getAccountPreferences().getInt("qa_note_limit", -1));
        assertFalse(Prefs.getDefaultPrefs().contains("qa_note_limit"));
    }
}
