/*
 * Static helpers that read and write the account's sync state: the personal usn, the business usn
 * and the highest message event id. Each read queries the notebook provider for one column and
 * takes the first row, returning 0 when the cursor is null or empty, and closes any non-null
 * cursor in finally. Each write updates the sync-state provider and then records the current
 * wall-clock time on the account's session info.
 */
package com.evernote.client;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.logging.tagged.TaggedLogger;

public class UsnStore {
    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(UsnStore.class);

    public static int getBusinessUsn(@NonNull AbstractAccount account) {
        Cursor c = null;
        int usn;
        try {
            // There is no selection, so every sync-state row matches and only the first is read;
            // getMaxMessageEventId reads its column with getLong instead of getInt.
            c = account.getNotebookProvider().query(NoteProviderUris.SyncState.syncState, new String[]{"business_usn"}, null, null, null);
            if (c != null && c.moveToFirst()) {
                usn = c.getInt(0);
            } else {
                usn = 0;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return usn;
    }

    public static long getMaxMessageEventId(@NonNull AbstractAccount account) {
        Cursor c = null;
        long maxId;
        try {
            c = account.getNotebookProvider().query(NoteProviderUris.SyncState.syncState, new String[]{"msg_max_event_id"}, null, null, null);
            if (c == null || !c.moveToFirst()) {
                maxId = 0L;
            } else {
                maxId = c.getLong(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return maxId;
    }

    public static int getUsn(@NonNull AbstractAccount account) {
        Cursor c =null;
        int usn;
        try {
            c = account.getNotebookProvider().query(NoteProviderUris.SyncState.syncState, new String[]{"usn"}, null, null, null);
            if (c == null || !c.moveToFirst()) {
                usn = 0;
            } else {
                usn = c.getInt(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return usn;
    }

    public static void setBusinessUsn(@NonNull AbstractAccount account, int newUsn) throws Exception {
        LOGGER.debug("SETTING THE BUSINESS USN IN DB TO: " + newUsn, null);
        ContentValues values = new ContentValues();
        values.put("business_usn", Integer.valueOf(newUsn));
        // The update has no selection, so the value goes to every sync-state row. The timestamp is
        // set only after it, so if update throws, the recorded time is left unchanged.
        account.getSyncStateProvider().update(NoteProviderUris.SyncState.syncState, values, null, null);
        // System.currentTimeMillis is wall-clock time, so the recorded value can move backward if
        // the device clock is changed.
        account.getSessionInfo().setUsnUpdatedTime(System.currentTimeMillis());
    }

    public static void setUsn(@NonNull AbstractAccount account, int newUsn) throws Exception {
        LOGGER.debug("SETTING THE USN IN DB TO: " + newUsn, null);
        ContentValues values = new ContentValues();
        values.put("usn", Integer.valueOf(newUsn));
        account.getSyncStateProvider().update(NoteProviderUris.SyncState.syncState, values, null, null);
        account.getSessionInfo().setUsnUpdatedTime(System.currentTimeMillis());
    }
}
