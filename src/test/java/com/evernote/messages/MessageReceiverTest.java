/*
 * Posts the email-confirmation notification through MessageManager, fires the notification's
 * content PendingIntent, and runs the main looper so that the broadcast reaches its receiver.
 * Afterwards the same MessageManager must report the message as COMPLETE, and the application must
 * have recorded a start of EmailConfirmActivity.
 */
package com.evernote.messages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AccountManager;
import com.evernote.util.AppLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tap on a message notification reaches MessageReceiver, which completes the message and opens the tap's screen. */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

    @Before
    public void freshComponent() {
        AppLocator.resetComponent();
    }

    @Test
    public void tappingTheEmailNotificationCompletesItAndOpensTheVerification() throws Exception {
        AccountManager manager = AppLocator.accountManager();
        AbstractAccount account = manager.createAccount(4612);
        account.getSessionInfo().setUsername("user4612", true);
        account.getSessionInfo().setAuthToken("S=s1:U=1204:token");
        manager.registerAccount(account, manager.buildAccountAuth(account));
        Application app = RuntimeEnvironment.getApplication();

        MessageManager messages = MessageManager.getInstance2();
        messages.showNotification(account, MessageCard.MessageType.EMAIL_CONFIRMATION);
        // The card is marked SHOWN first, so the later COMPLETE state can only come from the tap.
        messages.setState(MessageCard.MessageType.EMAIL_CONFIRMATION, MessageCard.CardState.SHOWN, false);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric gives each test a fresh NotificationManager shadow, so index 0 is the
        // notification that was just shown.
        Notification posted = shadowOf(nm).getAllNotifications().get(0);

        posted.contentIntent.send();
        // send() only queues the delivery; the receiver runs when the main looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(MessageCard.CardState.COMPLETE,
                messages.getState(MessageCard.MessageType.EMAIL_CONFIRMATION));
        // The start is read from the application's shadow, which records starts made from a
        // non-activity context.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(EmailConfirmActivity.class.getName(), opened.getComponent().getClassName());
    }
}
