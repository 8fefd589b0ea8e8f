/*
 * Builds the email-confirmation notification for a registered account, takes the Intent saved in
 * its last action's PendingIntent, and launches EmailConfirmActivity with that Intent. The page
 * the activity opens is built from the service URL set on the account's session, so the session
 * has to be filled in before the notification is built.
 */
package com.evernote.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The email notification's "update" action opens the service's change-email page and closes. */
@RunWith(RobolectricTestRunner.class)
public class EmailConfirmActivityTest {

    @Before
    public void freshComponent() {
        // Clears the AppLocator component so the account manager starts empty, without accounts
        // registered by an earlier test.
        AppLocator.resetComponent();
    }

    @Test
    public void updateActionOfTheEmailNotificationOpensTheChangeEmailPage() throws Exception {
        AccountManager manager = AppLocator.accountManager();
        AbstractAccount account = manager.createAccount(4611);
        account.getSessionInfo().setUsername("user4611", true);
        account.getSessionInfo().setAuthToken("S=s1:U=1203:token");
        // The expected page is this service URL followed by "/secure/ChangeEmail.action", so a
        // change here must be matched in the final URL assertion.
        account.getSessionInfo().setServiceUrl("https://service.example", true);
        manager.registerAccount(account, manager.buildAccountAuth(account));

        Notification notification = MessageCard.MessageType.EMAIL_CONFIRMATION.getNotificationProducer()
                .buildNotification(RuntimeEnvironment.getApplication(), account,
                        MessageCard.MessageType.EMAIL_CONFIRMATION);
        // the last action is "update"
        Notification.Action update = notification.actions[notification.actions.length - 1];
        // The shadow returns the Intent stored in the PendingIntent without sending it, so the
        // activity can be built directly from that Intent.
        Intent intent = shadowOf(update.actionIntent).getSavedIntent();

        EmailConfirmActivity activity = Robolectric.buildActivity(EmailConfirmActivity.class, intent).setup().get();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://service.example/secure/ChangeEmail.action", opened.getDataString());
        // The activity finishes right after it starts the ACTION_VIEW page.
        assertTrue(activity.isFinishing());
    }
}
