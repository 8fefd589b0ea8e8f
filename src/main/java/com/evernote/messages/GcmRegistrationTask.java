package com.evernote.messages;

import com.evernote.client.AbstractAccount;

import app.text.TextHelpers;

import java.util.Iterator;

class GcmRegistrationTask implements Runnable {

    final EvernoteGCM gcm;

    GcmRegistrationTask(EvernoteGCM gcm) {
        this.gcm = gcm;
    }

    @Override
    public void run() {
        Iterator iterator = TextHelpers.accountIterator();
        while (iterator.hasNext()) {
            AbstractAccount account = (AbstractAccount) iterator.next();
            try {

                /**
                 * Do these steps with the guard lock
                 */
                synchronized (gcm.lock) {
                    // Skips an account that cannot register and moves on to the accounts after
                    // it.
                    if (!gcm.canRegister(account)) {
                        continue;
                    }

                    if (gcm.registerWithGcm(account)) {
                        // The token is fetched and stored only after registration succeeds, all
                        // under the lock.
                        String token = gcm.fetchGcmToken(account);
                        EvernoteGCM.logger.debug("Success registering", null);
                        gcm.storeToken(account, token);
                    } else {
                        EvernoteGCM.logger.debug("Failure registering", null);
                    }

                }
            } catch (Exception e) {
                EvernoteGCM.logger.info("Error performing GCM registration tasks", e);
            }
        }
    }

}
