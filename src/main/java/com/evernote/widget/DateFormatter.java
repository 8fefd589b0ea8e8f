package com.evernote.widget;

import android.content.Context;
import android.text.format.DateUtils;

import com.evernote.util.ReminderUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * The dates that the widget lists and the notebook rows show: a reminder's day as "today",
 * "tomorrow" or "yesterday" where it is one of them (ReminderUtil.formatDueDate), and a note's
 * update day.
 */
public class DateFormatter {

    private final Context context;

    public DateFormatter(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The label of a reminder due on {@code date}; {@code now} and {@code calendar} are the caller's clock. */
    public String formatDateLabel(Context context, Date now, Date date, Calendar calendar) {
        return ReminderUtil.formatDueDate(context, date);
    }

    /** A note's update day, abbreviated ("Dec 14"; the year too when it is not this one). */
    public String getDateString(long time, Calendar calendar) {
        if (time <= 0) {
            return "";
        }
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
    }
}
