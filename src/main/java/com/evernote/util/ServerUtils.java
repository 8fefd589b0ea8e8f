package com.evernote.util;

/** The service the app talks to, as the active account knows it. */
public final class ServerUtils {

    private ServerUtils() {
    }

    /** The active account's service URL (its shards' note stores live under it). */
    public static String getServiceUrl() {
        return AppLocator.accountManager().getActiveAccount().getSessionInfo().getServiceUrl();
    }
}
