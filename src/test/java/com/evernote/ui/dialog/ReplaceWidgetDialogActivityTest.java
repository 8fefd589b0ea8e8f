/*
 * Opens the replace-widget dialog activity for a signed-in account and checks its title and
 * message texts against the string resources. It then checks that its OK button finishes it. The
 * test reads the activity's title view, content container and positive button fields directly,
 * sitting in the same package as the activity.
 */
package com.evernote.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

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

/** The dialog that points to the widget app: its message, and OK closing it. */
@RunWith(RobolectricTestRunner.class)
public class ReplaceWidgetDialogActivityTest {

    @Before
    public void freshComponent() {
        // The locator keeps the previous test's component (and its accounts) in a static field.
        AppLocator.resetComponent();
    }

    @Test
    public void showsTheMessageAndOkCloses() {
        AbstractAccount account = AccountInfoPreferenceFragmentTest.signIn(4103);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplaceWidgetDialogActivity.class);
        // Attaches the signed-in account to the intent the dialog is built from.
        AppLocator.accountManager().putAccountToIntent(intent, account);
        ReplaceWidgetDialogActivity dialog = Robolectric.buildActivity(ReplaceWidgetDialogActivity.class, intent).setup().get();

        // Compared with getString so the check holds in any locale.
        assertEquals(dialog.getString(R.string.replace_widget_dialog_title), dialog.titleView.getText().toString());
        // The message sits inside the custom content container, found there by its id.
        assertEquals(dialog.getString(R.string.replace_widget_dialog_message),
                ((TextView) dialog.customContentContainer.findViewById(R.id.message)).getText().toString());

        // Nothing is awaited after the click; finishing must already have begun.
        dialog.positiveButton.performClick();
        assertTrue(dialog.isFinishing());
    }
}
