/*
 * Holds a note reminder's order, time and done time as nullable Dates, convertible to and from
 * epoch milliseconds, a Parcel, a cursor row and a ReminderSpec. The long-based constructor, also
 * used by the spec and cursor paths, maps zero or negative values to null. As a result, an unset
 * field and 0 mean the same. A reminder is pending when it has an order but no done time, and it
 * is further split by whether a time is set.
 */
package com.evernote.note;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.sync.query.CursorConverter;
import com.evernote.account.ReminderSpec;
import com.evernote.util.CommonUtils;

import java.util.Date;

public class Reminder implements Parcelable {

    public Date order;
    public Date time;
    public Date doneTime;

    public Reminder() {
    }

    private static Date toDate(long milis) {
        // Example: 0 or -1 become null, while 1000 becomes a Date one second after the epoch.
        return milis <= 0 ? null : new Date(milis);
    }

    /**
     * Returns a boxed Long so a missing date stays null rather than turning into 0.
     */
    private static Long toMillis(Date date) {
        return date == null ? null : date.getTime();
    }

    public Long getDoneTime() {
        return toMillis(doneTime);
    }

    public Long getTime() {
        return toMillis(time);
    }

    public boolean matchesTime(Reminder r) {
        // Compares time and done time but not order, each through CommonUtils.equalsNullSafe.
        return CommonUtils.equalsNullSafe(time, r.time) && CommonUtils.equalsNullSafe(doneTime, r.doneTime);
    }

    public boolean matchesOrderAndDoneTime(Reminder r) {
        return CommonUtils.equalsNullSafe(order, r.order) && CommonUtils.equalsNullSafe(doneTime, r.doneTime);
    }

    public boolean isPending() {
        return order != null && doneTime == null;
    }

    public boolean isPendingWithTime() {
        return isPending() && time != null;
    }

    public boolean isPendingWithoutTime() {
        return isPending() && time == null;
    }

    public Long getOrder() {
        return toMillis(order);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as order, time, doneTime, and createFromParcel reads them back
        // positionally in that same order.
        CommonUtils.writeDate(dest, order);
        CommonUtils.writeDate(dest, time);
        CommonUtils.writeDate(dest, doneTime);
    }

    public static final Parcelable.Creator<Reminder> CREATOR = new Parcelable.Creator<Reminder>() {

        @Override
        public Reminder createFromParcel(Parcel source) {
            return new Reminder(
                    CommonUtils.readDate(source),
                    CommonUtils.readDate(source),
                    CommonUtils.readDate(source));
        }

        @Override
        public Reminder[] newArray(int size) {
            return new Reminder[size];
        }
    };

    public static final CursorConverter<Reminder> CURSOR_CONVERTER = new CursorConverter<Reminder>() {
        @Nullable
        @Override
        public Reminder convert(@NonNull Cursor c) {
            // Columns 0, 1 and 2 are taken as order, time and done time, so the query must select
            // them in that order.
            return new Reminder(c.getLong(0), c.getLong(1), c.getLong(2));
        }
    };

    public Reminder(ReminderSpec spec) {
        // Unset spec fields become 0, which toDate then turns into null.
        this(spec.isSetReminderOrder() ? spec.getReminderOrder() : 0,
                spec.isSetReminderTime() ? spec.getReminderTime() : 0,
                spec.isSetReminderDoneTime() ? spec.getReminderDoneTime() : 0);
    }

    public Reminder(long order, long time, long doneTime) {
        this(toDate(order), toDate(time), toDate(doneTime));
    }

    public Reminder(Date order) {
        this.order = order;
        this.time = null;
        this.doneTime = null;
    }

    public Reminder(Date order, Date time, Date doneTime) {
        this.order = order;
        this.time = time;
        this.doneTime = doneTime;
    }
}
