package com.evernote.messages;

import android.content.Context;

import com.evernote.client.AbstractAccount;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps one message web socket per signed-in account: the app refreshes them for its accounts and
 * stops them all when it goes to the background.
 */
public final class EvernoteWebSocketService {

    /** Turns on the socket clients' debug logging. */
    public static final boolean DEBUG = false;

    // user ids whose socket client has been started
    private static final Set<Integer> started = new HashSet<>();

    private EvernoteWebSocketService() {
    }

    /** Disconnects every socket that was started. */
    public static synchronized void stopAll() {
        for (Integer userId : started) {
            MessageSocketClient.getInstance(userId).disconnect();
        }
        started.clear();
    }

    /** Starts, or renews the registration of, the socket of each signed-in account. */
    public static synchronized void refresh(Context context, Iterable<AbstractAccount> accounts) {
        for (AbstractAccount account : accounts) {
            if (!account.isLoggedIn()) {
                continue;
            }
            MessageSocketClient client = MessageSocketClient.getInstance(account.getUserId());
            client.setContext(context.getApplicationContext());
            client.refreshRegistration();
            started.add(account.getUserId());
        }
    }
}
