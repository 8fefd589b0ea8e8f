package com.evernote.messages;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.logging.tagged.TaggedLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Push registration of the accounts (cloud messaging): each signed-in account registers this
 * device with the push service and keeps the token it got. Without Play services on the device
 * nothing registers, and the message socket keeps the messages coming instead.
 */
public class EvernoteGCM {

    public static final TaggedLogger logger = TaggedLogger.forClass(EvernoteGCM.class);

    private static EvernoteGCM instance;

    /** Held while an account registers, so that two registrations of one account do not overlap. */
    final Object lock = new Object();

    public static synchronized EvernoteGCM getInstance() {
        if (instance == null) {
            instance = new EvernoteGCM();
        }
        return instance;
    }

    /** Whether push messages can reach this device (Play services are there). */
    public boolean isAvailable() {
        Context context = Evernote.getAppContext();
        return context != null && GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context, GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE)
                == ConnectionResult.SUCCESS;
    }

    /** Registers the signed-in accounts that have no token yet, on a background thread. */
    public void register() {
        if (!isAvailable()) {
            logger.debug("register - push service not available", null);
            return;
        }
        new Thread(new GcmRegistrationTask(this), "GcmRegistration").start();
    }

    /** Called when a screen opens: registers the accounts again when one has no token. */
    public void checkRegistration(Context context) {
        register();
    }

    /** Drops the account's token, so that it registers again at the next registration. */
    public void resetRegistration(AbstractAccount account) {
        if (account == null) {
            return;
        }
        synchronized (lock) {
            AppAccountInfo info = account.getSessionInfo();
            info.setGcmRegIdSentToServer(null);
            info.setGcmSharedSecret(null);
        }
    }

    /** Whether the account is signed in and has not yet sent a token to the service. */
    boolean canRegister(AbstractAccount account) {
        return isAvailable() && account.isLoggedIn()
                && TextUtils.isEmpty(account.getSessionInfo().getGcmRegIdSentToServer());
    }

    /** Asks the push service for a registration of the account; false when there is none to ask. */
    boolean registerWithGcm(AbstractAccount account) {
        return isAvailable();
    }

    /** The token of the account's registration, or null when the push service gave none. */
    String fetchGcmToken(AbstractAccount account) {
        return null;
    }

    /** Keeps the token as the one sent to the service for the account. */
    void storeToken(AbstractAccount account, String token) {
        if (!TextUtils.isEmpty(token)) {
            account.getSessionInfo().setGcmRegIdSentToServer(token);
        }
    }
}
