/*
 * Builds single-table writes against the account's SQLite database by chaining calls: table and
 * where pick the target, the put and value methods gather columns, and insert, update or delete
 * run the write. Every write clears the gathered values afterward, even when it fails, while the
 * table and selection stay set for later writes on the same instance. The variants differ only in
 * how a failure surfaces: thrown, logged with 0 or -1 returned, or delivered as an error Single.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.client.AbstractAccount;
import com.evernote.errors.InvalidQueryException;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.render.DbSchedulers;

import io.reactivex.Single;

import java.util.concurrent.Callable;

public class ContentWriter {
    protected static final TaggedLogger LOG = TaggedLogger.forClass(ContentWriter.class);

    /** Other name of {@link #LOG}. */
    protected static final TaggedLogger LOGGER = LOG;

    /**
     * Only used to open the writable database at the moment a write runs.
     */
    @NonNull
    private final AbstractAccount account;

    /**
     * Null until the first put or write; after that it is cleared, not nulled, after every write.
     */
    protected ContentValues values;

    protected String table;

    protected String selection;

    protected String[] selectionArgs;

    private ContentWriter(@NonNull AbstractAccount account) {
        this.account = account;
    }

    public static ContentWriter create(@NonNull AbstractAccount account) {
        return new ContentWriter(account);
    }

    /** Same as {@link #create}. */
    public static ContentWriter forAccount(@NonNull AbstractAccount account) {
        return create(account);
    }

    private void requireTableName() throws InvalidQueryException {
        if (TextUtils.isEmpty(table)) throw new InvalidQueryException();
    }

    private void requireSelectionArgs() throws InvalidQueryException {
        // Throws only when a selection is present and the argument array is null; where(sel) with
        // no varargs passes an empty array, not null, so it passes this check.
        if (!TextUtils.isEmpty(selection) && selectionArgs == null) throw new InvalidQueryException();
    }

    private ContentValues getValues() {
        if (values == null) values = new ContentValues();

        return values;
    }

    private SQLiteDatabase getWritableDatabase(AbstractAccount account) throws Exception {
        return account.getDatabase().getWritableDatabase();
    }

    public ContentWriter putInt(String column, int value) {
        getValues().put(column, value);
        return this;
    }

    public ContentWriter putString(String column, String value) {
        getValues().put(column, value);
        return this;
    }

    public ContentWriter putBoolean(String column, boolean value) {
        getValues().put(column, value);
        return this;
    }

    public ContentWriter putLong(String column, long value) {
        getValues().put(column, value);
        return this;
    }

    /** The column's value in the write, of whichever type the caller has. */
    public ContentWriter value(String column, int value) {
        return putInt(column, value);
    }

    public ContentWriter value(String column, long value) {
        return putLong(column, value);
    }

    public ContentWriter value(String column, boolean value) {
        return putBoolean(column, value);
    }

    public ContentWriter value(String column, String value) {
        return putString(column, value);
    }

    /** Same as {@link #delete2()}. */
    public int delete() {
        return delete2();
    }

    /** Same as {@link #update2()}. */
    public int update() throws Exception {
        return update2();
    }

    /** Same as {@link #insert2()}. */
    public long insert() throws Exception {
        return insert2();
    }

    /**
     * Replaces any earlier selection, which then stays set for later writes, and adds the column
     * to any values already put. For example ("title", "a", "b") sets title to "b" where title
     * equals "a". Exceptions from update2 propagate, and the row count is dropped.
     */
    public void updateWhereEquals(String column, String value, String newValue) throws Exception {
        selection = column + "=?";
        selectionArgs = new String[]{value};
        getValues().put(column, newValue);
        update2();
    }

    public ContentWriter table(String tableName) {
        this.table = tableName;
        return this;
    }

    public ContentWriter where(String selection, String... selectionArgs) {
        this.selection = selection;
        this.selectionArgs = selectionArgs;

        return this;
    }

    /**
     * Returns 0 both when no row matched and when the update threw, so callers cannot tell the two
     * apart.
     */
    public int updateOrLog() {
        try {
            return update2();
        } catch (Exception e) {
            LOG.error("Failed to update", e);
        }

        return 0;
    }

    /**
     * Unlike update2 and insert2, it logs any failure, including a missing table, and returns 0
     * instead of throwing; values are cleared even though a delete never uses them.
     */
    public int delete2() {
        try {
            requireTableName();
            requireSelectionArgs();

            return getWritableDatabase(account).delete(table, selection, selectionArgs);
        } catch (Exception e) {
            LOG.error("Failed to delete", e);
        } finally {
            getValues().clear();
        }

        return 0;
    }

    /**
     * The finally block clears values even when the checks throw, so a failed update does not
     * carry its values into the next write.
     */
    public int update2() throws Exception {
        try {
            requireTableName();
            requireSelectionArgs();

            return getWritableDatabase(account).update(table, getValues(), selection, selectionArgs);
        } finally {
            getValues().clear();
        }
    }

    /**
     * Builds a deferred update that runs on the scheduler of the account's database.
     */
    public Single<Integer> updateAsync() {
        // The database is opened now, on the calling thread. The table, selection and values are
        // read only when the Single is subscribed, so changes made in between are included. A
        // failed open comes back as an error Single.
        try {
            final SQLiteDatabase database = getWritableDatabase(account);
            return Single.fromCallable(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    try {
                        requireTableName();
                        requireSelectionArgs();

                        return database.update(table, getValues(), selection, selectionArgs);
                    } finally {
                        getValues().clear();
                    }
                }
            }).subscribeOn(DbSchedulers.INSTANCE.schedulerForDatabase(database));
        } catch (Exception e) {
            LOG.error("Failed to open database", e);
            return Single.error(e);
        }
    }

    /**
     * Returns -1 on a thrown failure, the same value SQLiteDatabase.insert returns when it cannot
     * insert the row.
     */
    public long insertOrLog() {
        try {
            return insert2();
        } catch (Exception e) {
            LOG.error("Failed to insert", e);
        }

        return -1;
    }

    /**
     * Ignores any selection; only the table name is checked.
     */
    public long insert2() throws Exception {
        try {
            requireTableName();

            return getWritableDatabase(account).insert(table, null, getValues());
        } finally {
            getValues().clear();
        }
    }
}
