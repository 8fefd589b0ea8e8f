/*
 * Builds note-store queries in two forms: one that reads by content Uri through an account's
 * notebook provider, and one that runs directly on the account's SQLite database by table name.
 * Each static factory returns a fresh builder, and several factories are other names for the same
 * call. A caller configures a builder fluently and then runs it against an account, either at once
 * or as an Observable. A null or closed account, or a database that fails to open, gives an empty
 * Observable or a result built without a real query.
 */
package com.evernote.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.render.DbSchedulers;
import com.evernote.sync.query.CursorConverter;
import com.evernote.sync.query.Query;
import com.evernote.sync.query.QueryResult;
import io.reactivex.Observable;

public class NoteQueries {

    /**
     * Shared by both nested builders to log failures to open the database.
     */
    protected static final TaggedLogger log = TaggedLogger.forClass(NoteQueries.class);

    public static SqliteQuery newSqliteQuery() {
        return new SqliteQuery();
    }

    public static SqliteQuery newSqliteQuery(String table) {
        return new SqliteQuery().setSource(table);
    }

    public static UriQuery newUriQuery() {
        return new UriQuery();
    }

    public static UriQuery newUriQuery(Uri source) {
        return new UriQuery().setSource(source);
    }

    /** Other names of {@link #newUriQuery} and {@link #newSqliteQuery} that callers use. */
    public static UriQuery newQuery() {
        return newUriQuery();
    }

    public static UriQuery forUri(Uri source) {
        return newUriQuery(source);
    }

    public static UriQuery fromUri(Uri source) {
        return newUriQuery(source);
    }

    public static UriQuery query(Uri source) {
        return newUriQuery(source);
    }

    public static SqliteQuery fromTable(String table) {
        return newSqliteQuery(table);
    }

    public static SqliteQuery db(String table) {
        return newSqliteQuery(table);
    }

    /**
     * The third type argument is the builder's own type, so setters in the base class return
     * UriQuery and chain; self() supplies that instance.
     */
    public static class UriQuery extends Query<Uri, NoteQueryHelper, UriQuery> {

        @Override protected UriQuery self() {
            return this;
        }

        /** Same as {@link #execute(AbstractAccount)}. */
        public QueryResult query(final AbstractAccount account) {
            return execute(account);
        }

        /**
         * Only an open account reaches its notebook provider; otherwise a QueryResult over a null
         * cursor is returned instead of throwing.
         */
        public QueryResult execute(final AbstractAccount account) {
            if (account != null && account.isOpen()) {
                return execute(account.getNotebookProvider());
            } else {
                return new QueryResult(null);
            }
        }

        public <ResultT> Observable<ResultT> observe(final AbstractAccount account, final CursorConverter<ResultT> converter) {
            if (account != null && account.isOpen()) {
                return observe(account.getNotebookProvider(), converter);
            } else {
                return Observable.empty();
            }
        }

        /**
         * Passes source, projection, selection, arguments and sort order to the helper in that
         * order; this builder has no grouping or limit.
         */
        @Override public Cursor query(final NoteQueryHelper helper) {
            return helper.query(source, projection, selection, selectionArgs, sortOrder);
        }

    }

    /**
     * Source is a table name; adds GROUP BY, LIMIT and DISTINCT on top of the base builder.
     */
    public static class SqliteQuery extends Query<String, SQLiteDatabase, NoteQueries.SqliteQuery> {

        /**
         * Null until set, and passed as null to SQLiteDatabase.query, which leaves out that
         * clause.
         */
        private String groupBy;

        /**
         * Kept as a String because SQLiteDatabase.query takes the limit as text.
         */
        private String limit;

        private boolean isDistinct;

        @Override public Cursor query(final SQLiteDatabase db) {
            // A null database gives a null cursor; the HAVING argument is always null.
            return db == null ? null : db.query(isDistinct, this.source, this.projection, selection, selectionArgs, groupBy, null, sortOrder, limit);
        }

        /** Same as {@link #setSource}: the table (or join) that the query reads. */
        public NoteQueries.SqliteQuery table(final String table) {
            return setSource(table);
        }

        /** Same as {@link #execute(AbstractAccount)}. */
        public QueryResult query(final AbstractAccount account) {
            return execute(account);
        }

        public NoteQueries.SqliteQuery distinct() {
            this.isDistinct = true;
            return this;
        }

        /**
         * Has no open-account check; a null account throws inside the try, is logged like any open
         * failure, and leaves db null.
         */
        public QueryResult execute(final AbstractAccount account) {
            SQLiteDatabase db = null;
            try {
                db = account.getDatabase().getWritableDatabase();
            } catch (Exception e) {
                log.error("Failed to open db", e);
            }
            if (db != null) {
                return QueryResult.wrap(query(db));
            } else {
                // Falls back to the base execute with a null database, whose query(null) above
                // yields a null cursor.
                return execute((SQLiteDatabase) null);
            }
        }

        public final <ResultT> Observable<ResultT> observe(final AbstractAccount account, final CursorConverter<ResultT> converter) {

            //If the account has been closed, short circuit.
            if (account == null || !account.isOpen()) {
                return Observable.empty();
            }

            SQLiteDatabase db = null;
            try {
                db = account.getDatabase().getWritableDatabase();
            } catch (Exception e) {
                log.error("Failed to open db", e);
            }
            if (db != null) {
                // Subscribes on the scheduler DbSchedulers picks for this database, so the query
                // runs there rather than on the caller's thread.
                return observe(db, converter).subscribeOn(DbSchedulers.INSTANCE.schedulerForDatabase(db));
            } else {
                return Observable.empty();
            }
        }

        public NoteQueries.SqliteQuery setGroupBy(final String groupBy) {
            // checkNotSet receives the current value before it is overwritten, so a second call is
            // checked against the first.
            checkNotSet(this.groupBy, "groupBy");
            this.groupBy = groupBy;
            return this;
        }

        /** Same as {@link #setGroupBy}. */
        public NoteQueries.SqliteQuery groupBy(final String groupBy) {
            return setGroupBy(groupBy);
        }

        public NoteQueries.SqliteQuery setLimit(final int limit) {
            checkNotSet(this.limit, "limit");
            // For example, setLimit(20) stores "20", which becomes LIMIT 20 in the query.
            this.limit = Integer.toString(limit);
            return this;
        }

        /** Same as {@link #setLimit}. */
        public NoteQueries.SqliteQuery limit(final int limit) {
            return setLimit(limit);
        }

        /**
         * Lets the base class's fluent setters return SqliteQuery so the extra setters can follow
         * them in a chain.
         */
        @Override protected NoteQueries.SqliteQuery self() {
            return this;
        }

    }

}
