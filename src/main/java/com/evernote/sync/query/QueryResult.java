/*
 * Holds one cursor from a query and turns its rows into a count, a list, a set, a caller's
 * collection, an Optional of the first row, or RxJava emissions. Each terminal method closes the
 * cursor when it finishes, so a result is meant to be read once. prepare and withoutNulls only
 * adjust how the next read behaves. wrap folds null or zero-row cursors into one shared empty
 * instance.
 */
package com.evernote.sync.query;

import android.database.Cursor;

import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class QueryResult {
  /**
   * Shared by wrap for every empty result; its null cursor makes each terminal method return zero
   * or an empty value.
   */
  private static final QueryResult EMPTY = new QueryResult(null);
	
  private final Cursor cursor;
  /**
   * When true, appendTo drops rows the converter turns into null; emitTo drops them regardless of
   * this flag.
   */
  private boolean skipNulls = false;

  public QueryResult(final Cursor cursor) {
    this.cursor = cursor;
  }

  private void close() {
    if (cursor != null) {
      cursor.close();
    }
  }

  private static boolean isEmpty(final Cursor cursor) {
    return cursor == null || cursor.getCount() == 0;
  }

  public static QueryResult wrap(final Cursor cursor) {
    if (isEmpty(cursor)) {
      if (cursor != null) {
        cursor.close();
      }
      return EMPTY;
    } else {
      return new QueryResult(cursor);
    }
  }

  /**
   * Reads from the cursor's current position onward, so rows already passed are not converted
   * unless prepare was called first. Callers check for a null cursor before calling this.
   */
  private <ResultT, CollT extends Collection<ResultT>> CollT appendTo(
      final CursorConverter<ResultT> converter,
      final CollT dest
  ) {
    while (cursor.moveToNext()) {
      final ResultT result = converter.convert(cursor);
      if (result != null || !skipNulls) {
        dest.add(result);
      }
    }
    return dest;
  }

  /**
   * Reports the row count and then closes the cursor, so no conversion can follow on this result.
   */
  public int count() {
    try {
      return cursor == null ? 0 : cursor.getCount();
    } finally {
      close();
    }
  }

  /** Puts the cursor before its first row, so that a conversion reads every row. */
  public QueryResult prepare() {
    if (cursor != null) {
      cursor.moveToPosition(-1);
    }
    return this;
  }

  public QueryResult withoutNulls() {
    skipNulls = true;
    return this;
  }
	
	<ResultT> void emitTo(final CursorConverter<ResultT> converter, final ObservableEmitter<? super ResultT> dest) {
		// Catches only runtime exceptions, so a converter's failure ends the stream through
		// onError rather than escaping subscribe.
		RuntimeException error = null;
		try {
			if (isEmpty(cursor)) {
				return;
			}
			while (cursor.moveToNext()) {
				final ResultT result = converter.convert(cursor);
				if (result != null) {
					dest.onNext(result);
				}
			}
		} catch (RuntimeException e) {
			error = e;
		} finally {
			close();
			// After closing the cursor, reports a conversion error or else completes.
			if (error != null) {
				dest.onError(error);
			} else {
				dest.onComplete();
			}
		}
  }

  /**
   * Returns the caller's own collection, filled in place; on an empty result it comes back
   * unchanged.
   */
  public <ResultT, CollT extends Collection<ResultT>> CollT toCollection(
      final CursorConverter<ResultT> converter, final CollT dest) {
    try {
      if (isEmpty(cursor)) {
        return dest;
      }
      return appendTo(converter, dest);
    } finally {
      close();
    }
  }

  public <ResultT> List<ResultT> toList(final CursorConverter<ResultT> converter) {
    try {
      if (isEmpty(cursor)) {
        // Empty results get an immutable list, while non-empty ones get a new ArrayList sized to
        // the row count.
        return Collections.emptyList();
      }
      final List<ResultT> results = new ArrayList<>(cursor.getCount());
      return appendTo(converter, results);
    } finally {
      close();
    }
  }

  public <ResultT> Set<ResultT> toSet(final CursorConverter<ResultT> converter) {
    try {
      if (isEmpty(cursor)) {
        return Collections.emptySet();
      }
      final Set<ResultT> results = new HashSet<>(cursor.getCount());
      return appendTo(converter, results);
    } finally {
      close();
    }
  }

  public <ResultT> Optional<ResultT> toOptional(final CursorConverter<ResultT> converter) {
    try {
      // Only the first row is converted. A null cursor, no rows or a null conversion all give
      // Optional.Empty.
      if (cursor == null || !cursor.moveToFirst()) {
        return Optional.Empty.INSTANCE;
      } else {
        final ResultT result = converter.convert(cursor);
        return result == null ? Optional.Empty.INSTANCE : Optional.of(result);
      }
    } finally {
      close();
    }
  }

  /** Other names of {@link #toOptional} (the first row) that callers use. */
  public <ResultT> Optional<ResultT> convert(final CursorConverter<ResultT> converter) {
    return toOptional(converter);
  }

  public <ResultT> Optional<ResultT> first(final CursorConverter<ResultT> converter) {
    return toOptional(converter);
  }

  public <ResultT> Optional<ResultT> convertFirst(final CursorConverter<ResultT> converter) {
    return toOptional(converter);
  }

  /** Same as {@link #toList}. */
  public <ResultT> List<ResultT> map(final CursorConverter<ResultT> converter) {
    return toList(converter);
  }

  public <ResultT> List<ResultT> convertAll(final CursorConverter<ResultT> converter) {
    return toList(converter);
  }
}
