/*
 * A Robolectric test of the help and support screen with a signed-in account. It checks that the
 * version text begins with the version label. It then taps the legal row and expects the
 * preference activity to start on the legal fragment.
 */
package com.obnevio.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceActivity;
import android.widget.TextView;

import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.LegalPreferenceFragment;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The help and support screen: it shows the app's version and its legal row opens the legal page. */
@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void showsTheVersionAndOpensTheLegalPage() {
        // The screen is opened with an account already signed in.
        AccountInfoPreferenceFragmentTest.signIn(4302);
        Intent start = new Intent().setClass(RuntimeEnvironment.getApplication(), SupportActivity.class);
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class, start).setup().get();

        TextView version = activity.findViewById(R.id.tv_support_current_version);
        // Formatting version_number with an empty argument and trimming it leaves just the label,
        // so any version that follows is accepted.
        assertTrue(version.getText().toString().startsWith(activity.getString(R.string.version_number, "").trim()));

        activity.findViewById(R.id.ll_support_legal_provisions).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EvernotePreferenceActivity.class.getName(), next.getComponent().getClassName());
        // The legal page is the preference screen opened on LegalPreferenceFragment by way of the
        // standard show-fragment extra.
        assertEquals(LegalPreferenceFragment.class.getName(), next.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
    }
}
