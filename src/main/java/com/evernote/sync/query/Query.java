/*
 * Builds one read against either a SQLite table or a content URI, then runs it and hands the
 * cursor to QueryResult or to RxJava. Callers start from forTable or forUri, chain setters that
 * each fill one field exactly once, and finish with execute, observe, fetchAsync or query. The
 * Self type parameter lets every inherited setter return the concrete subclass, so a chain keeps
 * access to subclass methods such as setLimit. Each subclass's query passes the shared fields
 * straight to its platform call.
 */
package com.evernote.sync.query;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evernote.sync.query.filter.QueryFilter;
import com.evernote.sync.query.filter.QueryFilters;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.Collection;
import java.util.concurrent.Callable;

public abstract class Query<Source, Queryable, Self extends Query<Source, Queryable, Self>> {

  protected String selection;
  protected String[] selectionArgs;
  protected String[] projection;
  protected Source source;
  protected String sortOrder;

  protected Query() {}

  /**
   * Guards every setter: a field can be set only once, so a second call throws
   * IllegalStateException, including one made through an alias or through where(filter).
   */
  protected final void checkNotSet(final Object instance, final String label) {
    if (instance != null) {
      throw new IllegalStateException(label + " has already been set");
    }
  }

  protected abstract Self self();

  /**
   * Wraps the cursor so that a null or zero-row result comes back as the shared empty QueryResult,
   * with any cursor already closed.
   */
  public final QueryResult execute(final Queryable queryable) {
    return QueryResult.wrap(query(queryable));
  }
	
	/**
	 * Nothing runs until subscription. Each subscriber triggers a new query and receives every
	 * non-null converted row, and the cursor is closed before completion or error.
	 */
	public final <ResultT> Observable<ResultT> observe(final Queryable queryable, final CursorConverter<ResultT> converter) {
		return Observable.create(new ObservableOnSubscribe<ResultT>() {
			@Override public void subscribe(final ObservableEmitter<ResultT> emitter) throws Exception {
				execute(queryable).emitTo(converter, emitter);
			}
		});
  }

  /**
   * Runs the query lazily when subscribed. The caller owns and must close the returned cursor, and
   * a null cursor from query ends the Maybe without a value.
   */
  public final Maybe<Cursor> fetchAsync(final Queryable queryable) {
    return Maybe.fromCallable(new Callable<Cursor>() {
      @Override
      public Cursor call() {
        return query(queryable);
      }
    });
  }

  public abstract Cursor query(Queryable queryable);

  public Self setProjection(final String... projection) {
    checkNotSet(this.projection, "projection");
    this.projection = projection;
    return self();
  }

  /**
   * Sets selection and arguments together from one filter, so neither may have been set before.
   * For example, equalTo("id", "5") yields selection "id = ?" with args ["5"].
   */
  public Self where(final QueryFilter filter) {
    return setSelection(filter.toSql()).setSelectionArgs(filter.getArgs());
  }
	
	public Self whereEquals(final String column, final String value) {
		return where(QueryFilters.equalTo(column, value));
	}

  /** Other names of {@link #setProjection} that callers use. */
  public Self projection(final String... projection) {
    return setProjection(projection);
  }

  public Self columns(final String... projection) {
    return setProjection(projection);
  }

  public Self select(final String... projection) {
    return setProjection(projection);
  }

  public Self project(final String... projection) {
    return setProjection(projection);
  }

  /** Same as {@link #where(QueryFilter)}. */
  public Self filter(final QueryFilter filter) {
    return where(filter);
  }

  /** A raw selection with ? placeholders; its args are set by {@link #args}. */
  public Self where(final String selection) {
    return setSelection(selection);
  }

  /** Same as {@link #whereEquals}. */
  public Self where(final String column, final String value) {
    return whereEquals(column, value);
  }

  public Self selection(final String selection) {
    return setSelection(selection);
  }

  public Self selectionArgs(final String... args) {
    return setSelectionArgs(args);
  }

  public Self args(final String... args) {
    return setSelectionArgs(args);
  }

  public Self argsList(final Collection<String> args) {
    return setSelectionArgs(args);
  }

  public Self whereArgs(final String... args) {
    return setSelectionArgs(args);
  }

  public Self orderBy(final String sortOrder) {
    return setSortOrder(sortOrder);
  }

  public Self setSelection(final String selection) {
    checkNotSet(this.selection, "selection");
    this.selection = selection;
    return self();
  }

  /**
   * Copies the collection into an array in its iteration order, which must match the order of the
   * ? placeholders.
   */
  public Self setSelectionArgs(final Collection<String> args) {
    return setSelectionArgs(args.toArray(new String[args.size()]));
  }

  public Self setSelectionArgs(final String... args) {
    checkNotSet(this.selectionArgs, "selectionArgs");
    this.selectionArgs = args;
    return self();
  }

  public Self setSortOrder(final String sortOrder) {
    checkNotSet(this.sortOrder, "sortOrder");
    this.sortOrder = sortOrder;
    return self();
  }

  public Self setSource(final Source source) {
    checkNotSet(this.source, "source");
    this.source = source;
    return self();
  }

  /**
   * Sets the table directly on a new SqliteQuery, so a later setSource on it throws.
   */
  public static SqliteQuery forTable(final String table) {
    final SqliteQuery q = new SqliteQuery();
    q.checkNotSet(q.source, "source");
    q.source = table;
    return q;
  }

  public static ContentQuery forUri(final Uri uri) {
    final ContentQuery q = new ContentQuery();
    q.checkNotSet(q.source, "source");
    q.source = uri;
    return q;
  }

  /**
   * Runs against a ContentResolver, whose query may return a null cursor; execute turns that into
   * the empty result.
   */
  public static class ContentQuery extends Query<Uri, ContentResolver, ContentQuery> {
    @Override
    public Cursor query(final ContentResolver contentResolver) {
      return contentResolver.query(source, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    protected ContentQuery self() {
      return this;
    }
  }

  public static class SqliteQuery extends Query<String, SQLiteDatabase, SqliteQuery> {
    private String groupBy;
    private String limit;

    public SqliteQuery setGroupBy(final String groupBy) {
      checkNotSet(this.groupBy, "groupBy");
      this.groupBy = groupBy;
      return this;
    }

    /**
     * Kept as a string and passed to SQLiteDatabase unchanged; setLimit(10) stores "10".
     */
    public SqliteQuery setLimit(final String limit) {
      checkNotSet(this.limit, "limit");
      this.limit = limit;
      return this;
    }

    /** Same as {@link #setLimit(String)}, for a number of rows. */
    public SqliteQuery setLimit(final int limit) {
      return setLimit(Integer.toString(limit));
    }

    /** Runs the query on the database; the result owns the cursor. */
    public QueryResult fetch(final SQLiteDatabase database) {
      return execute(database);
    }

    @Override
    public Cursor query(final SQLiteDatabase database) {
      // Issues a non-distinct query with no HAVING clause. Fields left unset stay null, which adds
      // no such clause, and a null projection returns all columns.
      return database.query(false, source, projection, selection, selectionArgs, groupBy, null, sortOrder, limit);
    }

    @Override
    protected SqliteQuery self() {
      return this;
    }
  }
}
