package com.evernote.util;

import android.content.Context;

import androidx.annotation.Nullable;

import com.evernote.client.AbstractAccount;
import com.evernote.client.SyncService;

/**
 * Sync requests for one account.
 */
public final class SyncUtil {

    private SyncUtil() {
    }

    /** Queues an app-started sync of the account (see SyncService.requestSync). */
    public static boolean syncAccount(@Nullable Context context, @Nullable AbstractAccount account) {
        return SyncService.requestSync(context,
                new SyncService.SyncOptions(account, false, SyncService.SyncType.BY_APP_IMP, false), "syncAccount");
    }
}
