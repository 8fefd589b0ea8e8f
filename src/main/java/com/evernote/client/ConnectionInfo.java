package com.evernote.client;

import androidx.annotation.Nullable;

import com.evernote.Evernote;

/**
 * Where an account's service lives (its host and web prefix), and the sync requests that local
 * changes raise for it. A shortcut change marks the shortcuts dirty; the next sync uploads them
 * and clears the flag.
 */
public class ConnectionInfo {
    @Nullable
    private final String serviceHost;
    @Nullable
    private final String webPrefix;
    private volatile boolean shortcutsDirty;

    public ConnectionInfo(@Nullable String serviceHost, @Nullable String webPrefix) {
        this.serviceHost = serviceHost;
        this.webPrefix = webPrefix;
    }

    @Nullable
    public String getServiceHost() {
        return serviceHost;
    }

    @Nullable
    public String getWebPrefix() {
        return webPrefix;
    }

    /**
     * Asks the sync service for a sync; {@code userInitiated} marks it as started by the user.
     */
    public void requestSync(boolean userInitiated) {
        SyncService.SyncOptions options = new SyncService.SyncOptions(userInitiated, SyncService.SyncType.BY_APP_IMP);
        SyncService.requestSync(Evernote.getAppContext(), options, "ConnectionInfo.requestSync");
    }

    public boolean isShortcutsDirty() {
        return shortcutsDirty;
    }

    /**
     * Marks the shortcuts as changed locally; a dirty mark also asks for a sync.
     */
    public void setShortcutsDirty(boolean dirty) {
        shortcutsDirty = dirty;
        if (dirty) {
            requestSync(false);
        }
    }

    public void setShortcutsChanged(boolean changed) {
        setShortcutsDirty(changed);
    }
}
