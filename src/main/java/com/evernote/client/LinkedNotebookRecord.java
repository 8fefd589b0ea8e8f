/*
 * Bundles a linked notebook's shared-notebook data with the shard id and owner user id read from a
 * database row, plus optional business, target-notebook and user details that other code fills in.
 * The CONVERTER builds a record from a cursor row, and toString joins whichever parts are present
 * for logging.
 */
package com.evernote.client;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.sync.query.CursorConverter;
import com.evernote.account.ItemMeta;
import com.evernote.account.SharedNotebook;

public class LinkedNotebookRecord {

    public SharedNotebook sharedNotebook;
    public ItemMeta businessNotebook;
    public String shardId;
    public int ownerUserId;
    public String displayString;
    public SharedNotebook linkedNotebook;
    /** The notebook that the link points at, and its owner, when they were fetched from its shard. */
    public ItemMeta notebook;
    public int userId;
    public String userName;
    /** The guid of the notebook on its owner's shard (searches of the linked notebook filter on it). */
    public String notebookGuid;

    /**
     * A null linkedNotebook is accepted and leaves notebookGuid null.
     */
    public LinkedNotebookRecord(SharedNotebook linkedNotebook) {
        this.linkedNotebook = linkedNotebook;
        this.notebookGuid = linkedNotebook != null ? linkedNotebook.getNotebookGuid() : null;
    }

    @Override
    public String toString() {
        // Only the parts that are set get appended, with no separators between them. A record with
        // nothing set yields "". An ownerUserId of 0 is treated as unset.
        StringBuilder sb = new StringBuilder("");

        if (sharedNotebook != null) {
            sb.append("sharedNotebook.getUsername=");
            sb.append(sharedNotebook.getUsername());
        }

        if (businessNotebook != null) {
            sb.append("sharedNotebook.getName=");
            sb.append(businessNotebook.getName());
        }

        if (linkedNotebook != null) {
            sb.append("linkedNotebook.getShareName=");
            sb.append(linkedNotebook.getShareName());
        }

        if (ownerUserId != 0) {
            sb.append("linkedNotebook.ownerUserId=");
            sb.append(ownerUserId);
        }


        return sb.toString();
    }

    public static final CursorConverter<LinkedNotebookRecord> CONVERTER =
        new CursorConverter<LinkedNotebookRecord>() {
            @Override
            @Nullable
            public LinkedNotebookRecord convert(@NonNull Cursor cursor) {
                // The base notebook fields come from linkedNotebookFromCursor, and the shard id
                // and owner are then taken from the same row.
                LinkedNotebookRecord linkedNbAndRecipientSettings = new LinkedNotebookRecord(SyncService.linkedNotebookFromCursor(cursor));
                // Columns 10 and 19 are read by position, so the query's projection must keep the
                // shard id and owner user id at exactly these indexes.
                linkedNbAndRecipientSettings.shardId = cursor.getString(10);
                linkedNbAndRecipientSettings.ownerUserId = cursor.getInt(19);
                return linkedNbAndRecipientSettings;
            }
        };
}
