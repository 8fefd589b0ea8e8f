/*
 * Holds who last edited a note and when, turns that into a localized status line, and saves or
 * restores the values in a Bundle under keys that start with a caller-given prefix. The text falls
 * back step by step: no user gives a plain "updated" message, a user with time 0 names only the
 * user, and a real time adds either a clock time for today or a full date for other days.
 * saveState and restoreState must build the same keys, and both store the user, time and dismissal
 * flag only while isLockable is true.
 */
package com.evernote.ui.note;

import android.content.Context;
import android.os.Bundle;

import com.obnevio.voicenote.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LastEditedInfo {

    /**
     * When null, the text has no user and the time is ignored.
     */
    public String lastEditedUser;

    /**
     * Milliseconds since the epoch; 0 means no known time.
     */
    public long lastEditedTime;

    public boolean updateLaterDismissed;

    public boolean isLockable;

    private SimpleDateFormat dateFormat;

    private SimpleDateFormat timeFormat;

    /**
     * Prepended to every Bundle key so several instances can share one Bundle; with prefix "a_"
     * the lock flag is stored under "a_is_lockable".
     */
    private final String prefix;

    public LastEditedInfo(String prefix) {
        this.prefix = prefix;
    }

    public String getLastEditedText(Context context) {
        if (lastEditedUser == null) {
            return context.getString(R.string.note_updated);
        } else if (lastEditedTime == 0) {
            return context.getString(R.string.note_updated_with_user, lastEditedUser);
        } else {

            Calendar now = Calendar.getInstance();
            Calendar lastEdit = Calendar.getInstance();
            lastEdit.setTimeInMillis(lastEditedTime);

            // Today means the same calendar year and day of year in the device time zone, so an
            // edit late yesterday falls to the date branch even if it was minutes ago.
            boolean isToday = lastEdit.get(Calendar.YEAR) == now.get(Calendar.YEAR) && lastEdit.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
            if (isToday) {
                if (timeFormat == null) {
                    // The "mm" pattern gives minutes with a leading zero, so 3:05 PM prints as
                    // "3:05 PM". The formatters are created lazily and reused.
                    timeFormat = new SimpleDateFormat("h:mm a");
                }
                String time = timeFormat.format(new Date(lastEditedTime));
                return context.getString(R.string.note_updated_with_user_time, lastEditedUser, time);
            } else {
                if (dateFormat == null) {
                    // Prints the abbreviated month, day and year followed by the same clock time
                    // used for today.
                    dateFormat = new SimpleDateFormat("MMM d yyyy h:mm a");
                }
                String date = dateFormat.format(new Date(lastEditedTime));
                return context.getString(R.string.note_updated_with_user_date, lastEditedUser, date);
            }
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        // A missing key reads as false, so a Bundle without this entry leaves the other fields as
        // they are.
        isLockable = savedInstanceState.getBoolean(prefix + "is_lockable");
        if (isLockable) {
            updateLaterDismissed = savedInstanceState.getBoolean(prefix + "update_later_dimissed");
            lastEditedUser = savedInstanceState.getString(prefix + "last_edited_user");
            lastEditedTime = savedInstanceState.getLong(prefix + "last_edited_time");
        }
    }

    /**
     * Writes the lock flag always and the remaining fields only when lockable, matching what
     * restoreState reads back.
     */
    public void saveState(Bundle outState) {
        {
            StringBuilder keyBuilder = new StringBuilder();
            String pre = prefix;
            keyBuilder.append(pre);
            keyBuilder.append("is_lockable");
            outState.putBoolean(keyBuilder.toString(), isLockable);
        }

        if (isLockable) {
            StringBuilder keyBuilder = new StringBuilder();
            keyBuilder.append(prefix);
            keyBuilder.append("update_later_dimissed");
            outState.putBoolean(keyBuilder.toString(), updateLaterDismissed);

            StringBuilder userKeyBuilder = new StringBuilder();
            userKeyBuilder.append(prefix);
            userKeyBuilder.append("last_edited_user");
            outState.putString(userKeyBuilder.toString(), lastEditedUser);

            StringBuilder timeKeyBuilder = new StringBuilder();
            timeKeyBuilder.append(prefix);
            timeKeyBuilder.append("last_edited_time");
            outState.putLong(timeKeyBuilder.toString(), lastEditedTime);
        }
    }
}
