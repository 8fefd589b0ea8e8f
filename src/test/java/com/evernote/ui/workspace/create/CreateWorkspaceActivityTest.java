/*
 * Builds the create-space screen for a signed-in account and checks that its create action follows
 * the title field. The action must be disabled while the field is empty, enabled for text, and
 * disabled again for text that is only spaces. Each setText is followed by idling the main looper,
 * so that any update posted there has run before the enabled state is read.
 */
package com.evernote.ui.workspace.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.evernote.client.AbstractAccount;
import com.evernote.ui.AccountInfoPreferenceFragmentTest;
import com.evernote.util.AppLocator;
import com.obnevio.voicenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The create-space screen: create is offered only for a usable (trimmed) title. */
@RunWith(RobolectricTestRunner.class)
public class CreateWorkspaceActivityTest {

    @Before
    public void freshComponent() {
        // The locator keeps the previous test's component (and its accounts) in a static field.
        AppLocator.resetComponent();
    }

    @Test
    public void createIsEnabledByAValidTitleOnly() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4102);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateWorkspaceActivity.class);
        // The account travels in the intent, so the screen is opened for the account just signed
        // in.
        AppLocator.accountManager().putAccountToIntent(intent, account);
        CreateWorkspaceActivity activity = Robolectric.buildActivity(CreateWorkspaceActivity.class, intent).setup().get();
        // Runs work posted during setup, so the action bar and the create action are in place
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The title is read from getSupportActionBar, so the screen is an AppCompat activity.
        assertEquals(activity.getString(R.string.create_space), activity.getSupportActionBar().getTitle().toString());
        View create = activity.findViewById(R.id.action_create);
        EditText title = activity.findViewById(R.id.title);
        // The field starts empty, so create is not offered yet.
        assertFalse(create.isEnabled());

        title.setText("Trip plans");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(create.isEnabled());

        // Three spaces trim to an empty string, so the title counts as missing and create is
        // turned off again.
        title.setText("   ");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(create.isEnabled());
    }
}
