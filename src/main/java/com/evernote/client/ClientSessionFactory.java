/*
 * Dependency-injection factory that holds seven providers and, on each get call, takes one
 * instance from every provider and passes them in a fixed order to an AccountManager constructor.
 * Nothing is resolved at construction time: providers are invoked only inside get, so each call
 * builds a new AccountManager from whatever the providers return then.
 */
package com.evernote.client;

import android.content.Context;

import com.evernote.messages.MessageManager;
import com.evernote.notifications.NotificationChannelSetup;
import com.evernote.storage.StorageManager;
import com.evernote.util.AuthCookieManager;
import com.evernote.util.StoragePaths;

import javax.inject.Provider;

import app.inject.Factory;

public final class ClientSessionFactory implements Factory {
    private final Provider<Context> contextProvider;
    private final Provider<MessageManager> messageManagerProvider;
    private final Provider<StorageManager> storageManagerProvider;
    /**
     * The fully qualified name separates this injected account manager type from the
     * AccountManager class in this package that get constructs.
     */
    private final Provider<com.evernote.android.account.AccountManager> accountManagerProvider;
    private final Provider<NotificationChannelSetup> notificationChannelSetupProvider;
    private final Provider<StoragePaths> storagePathsProvider;
    private final Provider<AuthCookieManager> authCookieManagerProvider;

    public ClientSessionFactory(
            Provider<Context> contextProvider,
            Provider<MessageManager> messageManagerProvider,
            Provider<StorageManager> storageManagerProvider,
            Provider<com.evernote.android.account.AccountManager> accountManagerProvider,
            Provider<NotificationChannelSetup> notificationChannelSetupProvider,
            Provider<StoragePaths> storagePathsProvider,
            Provider<AuthCookieManager> authCookieManagerProvider) {
        this.contextProvider = contextProvider;
        this.messageManagerProvider = messageManagerProvider;
        this.storageManagerProvider = storageManagerProvider;
        this.accountManagerProvider = accountManagerProvider;
        this.notificationChannelSetupProvider = notificationChannelSetupProvider;
        this.storagePathsProvider = storagePathsProvider;
        this.authCookieManagerProvider = authCookieManagerProvider;
    }

        @Override
         public Object get() {
        // Argument order must match the AccountManager constructor: context, message manager,
        // storage manager, account manager, notification channel setup, storage paths, cookie
        // manager. get is declared to return Object, so callers must cast the result.
        return new AccountManager(
                contextProvider.get(),
                    messageManagerProvider.get(),
                    storageManagerProvider.get(),
                    accountManagerProvider.get(),
                    notificationChannelSetupProvider.get(),
                    storagePathsProvider.get(),
                    authCookieManagerProvider.get());
    }
}
