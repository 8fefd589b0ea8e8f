/*
 * Hands out increasing ids for outbound messages. The first call seeds a static counter from the
 * largest id in the outbound-message and thread-change tables; later calls count up in memory
 * under a lock. The counter is static, so only the first call's account is queried, until
 * resetCounter forces a new query.
 */
package com.evernote.util;

import android.database.Cursor;
import android.net.Uri;

import com.evernote.client.AbstractAccount;
import com.evernote.publicinterface.NoteProviderUris;

public class UniqueIdGenerator {

    private static long lastId = -1;
    private static final Object lock = new Object();

    private static long queryMaxColumn(AbstractAccount account, Uri uri, String column) {
        // Stays -1 when the query gives no cursor or no row.
        long value = -1;
        Cursor cursor = null;
        try {
            cursor = account.getNotebookProvider().query(uri, new String[] {"MAX(" + column + ")"}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return value;
    }

    public static void resetCounter() {
        // The next nextId call queries the tables again.
        lastId = -1;
    }

    public static long nextId(AbstractAccount account) {
        // The lock keeps two threads from getting the same id.
        synchronized (lock) {
            if (lastId == -1) {
                long outMsgMax = queryMaxColumn(account, NoteProviderUris.OutboundMessages.outboundMessages, "id");
                long outMsgChangeMax = queryMaxColumn(account, NoteProviderUris.OutboundMessageThreadChanges.outboundMessageThreadChanges, "id");
                // Example: maxima 41 and 57 give 58; with both at -1, max(0, -1) + 1 gives 1.
                lastId = Math.max(0, Math.max(outMsgMax, outMsgChangeMax)) + 1;
            } else {
                lastId++;
            }

            return lastId;
        }
    }
}
