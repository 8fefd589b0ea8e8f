package com.evernote.notifications;

import android.content.Context;
import android.os.Build;

import com.evernote.client.AbstractAccount;

/**
 * Creates and deletes the app's notification channels: the default ones at start, and a group of
 * channels for each account. Channels exist from API 26; on earlier versions the calls do nothing.
 */
public interface NotificationChannelSetup {

    void createDefaultChannels(Context context);

    void createAccountChannels(Context context, AbstractAccount account);

    void deleteAccountChannels(Context context, AbstractAccount account);

    default void setup(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createDefaultChannels(context);
        }
    }

    default void createChannels(Context context, AbstractAccount account) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createAccountChannels(context, account);
        }
    }

    default void deleteChannels(Context context, AbstractAccount account) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            deleteAccountChannels(context, account);
        }
    }
}
