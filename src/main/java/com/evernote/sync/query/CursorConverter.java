package com.evernote.sync.query;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Used to convert the current row of a {@link Cursor} into a desired object type, which may be
 * null.
 *
 * @param <OutputT> The type to convert the {@link Cursor} into
 */
public interface CursorConverter<OutputT> {
  /**
   * Each shared converter reads only column 0, so the projection must put the wanted column first.
   */
  CursorConverter<String> STRING_CONVERTER = new CursorConverter<String>() {
    @Override
    public String convert(@NonNull final Cursor cursor) {
      return cursor.getString(0);
    }
  };

  CursorConverter<Long> LONG_CONVERTER = new CursorConverter<Long>() {
    @Override
    public Long convert(@NonNull final Cursor cursor) {
      return cursor.getLong(0);
    }
  };

  CursorConverter<Integer> INTEGER_CONVERTER = new CursorConverter<Integer>() {
    @Override
    public Integer convert(@NonNull final Cursor cursor) {
      return cursor.getInt(0);
    }
  };

  /**
   * Any positive integer in column 0 counts as true; zero and negatives give false.
   */
  CursorConverter<Boolean> BOOLEAN_CONVERTER = new CursorConverter<Boolean>() {
    @Override
    public Boolean convert(@NonNull final Cursor cursor) {
      return cursor.getInt(0) > 0;
    }
  };

  /** Other names of the shared converters that callers use. */
  CursorConverter<String> STRING = STRING_CONVERTER;
  CursorConverter<Integer> INT = INTEGER_CONVERTER;
  CursorConverter<Integer> INT_CONVERTER = INTEGER_CONVERTER;

  /**
   * Reads only the current row; callers move the cursor, and a null result may be dropped by the
   * caller.
   */
  @Nullable OutputT convert(@NonNull Cursor cursor);
}
