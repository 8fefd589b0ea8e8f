/*
 * Turns one cursor row into a ReminderUtil.ReminderItem for the given account. It reads the guid,
 * title and due date from columns 0 to 2, and a linked notebook guid from column 3 only when the
 * cursor has exactly four columns. Each row is logged as personal or linked. A row without a guid,
 * or with a due date of zero or less, yields null.
 */
package com.evernote.util;

import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.AbstractAccount;
import com.evernote.sync.query.CursorConverter;

import app.text.TextHelpers;

import java.util.Date;

final class ReminderInfoConverter implements CursorConverter<ReminderUtil.ReminderItem>
{
    final AbstractAccount account;

    ReminderInfoConverter(AbstractAccount account) {
        this.account = account;
    }

    @Override
    @Nullable
    public ReminderUtil.ReminderItem convert(@NonNull Cursor cursor) {
        String guid = cursor.getString(0);
        String title = cursor.getString(1);
        long reminderDueDate = cursor.getLong(2);
        // Any column count other than four leaves this null, and the row is then logged as
        // personal.
        String linkedNotebookGuid = (cursor.getColumnCount() == 4) ? cursor.getString(3) : null;

        if (linkedNotebookGuid == null) {
            ReminderUtil.logger.debug(TextHelpers.newBuilderFiveStrings("ReminderUtil:getNoteReminderInfo:", "personal", " title = ", title, " guid = ").append(guid).append(" dueDate = ").append(new Date(reminderDueDate)).toString(), null);
        } else {
            ReminderUtil.logger.debug(TextHelpers.newBuilderFiveStrings("ReminderUtil:getNoteReminderInfo:", "linked", " title = ", title, " guid = ").append(guid).append(" dueDate = ").append(new Date(reminderDueDate)).toString(), null);
        }

        ReminderUtil.ReminderItem result = null;
        // A row with an empty guid or a zero or negative due date returns null, even though it was
        // already logged above.
        if (!TextUtils.isEmpty(guid) && reminderDueDate > 0) {
            result = new ReminderUtil.ReminderItem();
            result.status = this.account.getUserId();
            result.guid = guid;
            result.dueDate = reminderDueDate;
            result.title = linkedNotebookGuid;
        }

        return result;
    }
}
