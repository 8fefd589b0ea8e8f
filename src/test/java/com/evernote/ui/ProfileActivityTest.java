package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Button;
import android.widget.EditText;

import com.evernote.client.AbstractAccount;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The profile screen, opened from the account row of the account settings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void theAccountRowOpensTheProfileWithTheNameOthersSee() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4122);
        account.getSessionInfo().setDisplayUsername("Ana Lima");
        Intent intent = new Intent().setClass(RuntimeEnvironment.getApplication(), EvernotePreferenceActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, AccountInfoPreferenceFragment.class.getName());
        AppLocator.accountManager().putAccountToIntent(intent, account);
        EvernotePreferenceActivity settings = Robolectric.buildActivity(EvernotePreferenceActivity.class, intent).setup().get();
        Preference row = ((AccountInfoPreferenceFragment) settings.getFragmentManager().getFragments().get(0)).findPreference("Account");
        row.getOnPreferenceClickListener().onPreferenceClick(row);

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
        EditText name = profile.findViewById(R.id.profile_username);
        Button save = profile.findViewById(R.id.profile_save);
        assertEquals("Ana Lima", name.getText().toString());
        assertEquals(profile.getString(R.string.done), save.getText().toString());

        name.setText("Ana B. Lima");
        assertEquals(profile.getString(R.string.save), save.getText().toString());
    }
}
