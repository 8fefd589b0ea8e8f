/*
 * Wraps a database Cursor behind position-and-column getters for list code, while subclasses
 * supply and fill the cursor. Each getter moves the cursor to the requested row and reads a column
 * while holding the shared lock, so closeCursor or deactivate cannot act on the cursor between the
 * move and the read. Read failures are logged or swallowed and turned into 0 or null instead of
 * being thrown. After releaseResources or close, the cursor, context and listener are cleared and
 * the list should not be used again.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.TimeUtils;

import java.io.Closeable;
import java.io.IOException;
import java.util.Calendar;

public abstract class CursorListBase implements Closeable {

    protected static final TaggedLogger logger = TaggedLogger.forClass(CursorListBase.class);
    protected final AbstractAccount account;
    /**
     * Guards every move-then-read sequence, as well as closing and deactivating the cursor;
     * getCount does not take it.
     */
    protected final Object lock;
    protected Context context;
    /**
     * Formatter used by getDateString; while it is unset, a relative timestamp is produced
     * instead.
     */
    private TimeUtils.TimeFormatter dateStrategy;
    protected Calendar calendar;
    protected Cursor cursor;
    protected CursorListener listener;

    public abstract static class SortKey implements Comparable {
    }

    public static interface CursorListener {
        void onCursorReady(CursorListBase caller);

        void onCursorChanged(CursorListBase caller);
    }

    public CursorListBase(@NonNull AbstractAccount account) {
        this.lock = new Object();
        this.calendar = Calendar.getInstance();
        this.context = Evernote.getAppContext();
        this.account = account;
    }

    /**
     * True for a null list, and also for a list whose cursor is missing, closed or has no rows,
     * because isEmpty relies on getCount.
     */
    public static boolean isNullOrEmpty(CursorListBase c) {
        return c == null || c.isEmpty();
    }

    /**
     * Check if the cursor is empty
     */
    public boolean isEmpty() {
        return getCount() == 0;
    }

    public void setDateStrategy(@NonNull TimeUtils.TimeFormatter strategy) {
        dateStrategy = strategy;
    }

    /**
     * Release any resources associated with the list. Note that the list will be considered unusable after this call
     */
    public void releaseResources() {
        // The cursor is closed under the lock before the context and listener references are
        // dropped.
        closeCursor();

        if (context != null) {
            context = null;
        }
        listener = null;
    }


    @Override
    public void close() {
        // Lets the list be used in try-with-resources; it does exactly what releaseResources does.
        releaseResources();
    }

    /**
     * Retrieves the number of items in the {@link Cursor}
     *
     * @return The number of items in the {@link Cursor}
     */
    public int getCount() {
        // Returns 0 for a null or closed cursor and also when the count itself throws, so callers
        // never see an exception here.
        try {
            if (cursor != null && !cursor.isClosed()) {
                return cursor.getCount();
            }
        } catch (Exception e) {
            logger.e("getCount()::error", e);
        }
        return 0;
    }

    /**
     * Closes the {@link Cursor} associated with the list
     */
    public void closeCursor() {
        synchronized (lock) {
            try {
                // The field is cleared only after a successful close, so a cursor that was already
                // closed stays referenced; exceptions from close are ignored.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                    cursor = null;
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Deactivates the {@link Cursor} without closing it; a later requery brings it back.
     */
    public void deactivate() {
        synchronized (lock) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.deactivate();
            }
        }
    }

    /**
     * Reads a long timestamp at the row and column under the lock, then formats it outside the
     * lock with the configured strategy or, without one, as a relative timestamp. Any exception,
     * such as from a null cursor or an invalid position, is logged and null is returned.
     */
    public String getDateString(int position, int dateColumn) {
        try {
            long date;
            synchronized (lock) {
                cursor.moveToPosition(position);
                date = cursor.getLong(dateColumn);
            }
            if (dateStrategy == null) {
                logger.i("!!! You should create date-time strategy for list of items", null);
                return TimeUtils.formatRelativeTimestamp(context, date);
            } else {
                return dateStrategy.format(context, date);
            }
        } catch (Exception e) {
            logger.e("getDateString::", e);
        }
        return null;
    }

    public String getSectionName(int position) {
        return null;
    }

    public String getItemKey(int position) {
        return null;
    }

    /**
     * A failed read returns 0, which looks the same as a stored 0; the error is only logged.
     */
    public int getInt3(int position, int column) {
        int value = 0;
        try {
            synchronized (lock) {
                cursor.moveToPosition(position);
                value = cursor.getInt(column);
            }
        } catch (Exception e) {
            logger.e("getInt()::error=", e);
        }
        return value;
    }

    public int getInt(int position, int column) {
        return getInt3(position, column);
    }

    public String getStringValue(int position, int column) {
        return getString(position, column);
    }

    /**
     * Unlike the int getter, this getter does not log failures; null is returned on any exception.
     */
    public String getString(int position, int column) {
        String result = null;
        try {
            synchronized (lock) {
                cursor.moveToPosition(position);
                result = cursor.getString(column);
            }
        } catch (Exception e) {
        }
        return result;
    }
}
