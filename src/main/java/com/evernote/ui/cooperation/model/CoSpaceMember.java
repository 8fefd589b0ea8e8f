package com.evernote.ui.cooperation.model;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.evernote.note.Reminder;

/**
 * A notebook ({@link #type} 0) or a note (type 1) in a cooperation space, as the space screens list
 * it. {@link #fromCursor} reads the row of a space notebook query or of a space note query.
 */
public class CoSpaceMember {

    public int type;

    public String guid;

    public String spaceId;

    public String spaceName;

    /** The space notebook a note is in. */
    public String notebookGuid;

    public String title;

    /** A note's snippet. */
    public String summary;

    public long createTime;

    public long updateTime;

    /** Notes in a notebook; -1 when not counted. */
    public int noteCount = -1;

    public int memberCount;

    /** Shared with nobody outside the space. */
    public boolean internal = true;

    public String createUserId;

    public String updateUserId;

    public String createUserName;

    public String updateUserName;

    /** A note with changes not yet synced. */
    public boolean dirty;

    public int syncFlags;

    public boolean hasThumbnail;

    /** Mime type of the resource a note's thumbnail is made from. */
    public String shardId;

    /** Guid of that resource. */
    public String thumbnailKey;

    /** Update number of that resource. */
    public int thumbnailType;

    public Bitmap thumbnail;

    public Reminder reminder;

    public long reminderTime;

    public boolean selected;

    /** Place of the row in its group of rows, and the size of that group. */
    public int groupIndex;

    public int groupSize;

    public CoSpaceMember() {
    }

    public CoSpaceMember(String guid, String spaceId) {
        this.guid = guid;
        this.spaceId = spaceId;
    }

    public static CoSpaceMember fromCursor(Cursor cursor) {
        CoSpaceMember item = new CoSpaceMember();
        if (cursor.getColumnIndex("notebook_guid") >= 0) {
            item.type = 0;
            item.guid = string(cursor, "notebook_guid");
            item.spaceId = string(cursor, "notebook_space_id");
            item.title = string(cursor, "notebook_name");
            item.updateTime = number(cursor, "notebook_update_time");
            item.createTime = number(cursor, "notebook_create_time");
            item.internal = number(cursor, "notebook_has_outer") == 0;
            item.createUserId = string(cursor, "create_user_id");
            item.updateUserId = string(cursor, "update_user_id");
            item.memberCount = (int) number(cursor, "notebook_member_count");
        } else {
            item.type = 1;
            item.guid = string(cursor, "note_guid");
            item.spaceId = string(cursor, "note_space_guid");
            item.internal = number(cursor, "has_outer_user") == 0;
            item.memberCount = (int) number(cursor, "total_user_count");
            item.title = string(cursor, "note_title");
            item.createTime = number(cursor, "note_create_time");
            item.updateTime = number(cursor, "note_update_time");
            item.dirty = number(cursor, "note_status") != 0;
            item.syncFlags = (int) number(cursor, "note_status_mask");
            long due = number(cursor, "reminder_due_date");
            long order = number(cursor, "reminder_order");
            if (order > 0) {
                item.reminder = new Reminder(order, due, number(cursor, "reminder_complete_date"));
                item.reminderTime = due;
            }
            item.shardId = string(cursor, "note_mime_type");
            item.summary = string(cursor, "note_snippet");
            item.thumbnailKey = string(cursor, "note_resource_id");
            item.thumbnailType = (int) number(cursor, "note_resource_usn");
            item.hasThumbnail = item.thumbnailKey != null;
        }
        item.spaceName = string(cursor, "note_space_name");
        return item;
    }

    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static long number(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }
}
