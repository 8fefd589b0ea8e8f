/*
 * A background thread that sends one desktop login email for an account, at most once every three
 * days, and records when it was sent.
 */
package com.evernote.util;

import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;

import java.util.concurrent.TimeUnit;

/**
 * The thread that handles sending a desktop login email.
 */
final class UpsellEmailThread extends Thread {

    final AbstractAccount account;

    UpsellEmailThread(AbstractAccount account) {
        this.account = account;
    }

    @Override
    public void run() {

        try {
            // minimum elapsed time between emails is 3 days
            final long threeDaysInMs = TimeUnit.DAYS.toMillis(3);
            // Three days is 259,200,000 ms. A last-send time of 0 gives an elapsed time equal to
            // the current epoch time, which is far above that, so the email is sent.
            final long elapsedTime = System.currentTimeMillis() - account.getSessionInfo().getLastUpsellEmailTime();
            final boolean isElapsedTimeEnough = (elapsedTime >= threeDaysInMs);
            if (!isElapsedTimeEnough) {
                UpsellUtil.LOG.warn("sendDesktopEmail - not enough time elapsed since last email; not sending email", null);
                return;
            }

            // The timestamp is updated only after the send returns without throwing, so a failed
            // send does not start a new three-day wait.
            EvernoteService.getSessionForAccount(account).sendUpsellEmail();

            // update time since desktop email was sent
            account.getSessionInfo().setLastUpsellEmailTime(System.currentTimeMillis());
        } catch (Exception e) {
            UpsellUtil.LOG.error("sendDesktopEmail - exception thrown sending upsell email: ", e);
        }

    }

}
