package com.evernote.sync.query.filter;

import java.util.Arrays;
import java.util.Collections;

/**
 * Factory methods for building query filters, including nested ones.
 */
public final class QueryFilters {

  /**
   * The value is bound as an argument, never put into the SQL text.
   */
  public static Filter2 equalTo(final String column, final String value) {
    return new ColumnFilter(column, Collections.singleton(value));
  }

  public static Filter2 in(final String column, final String... values) {
    return new ColumnFilter(column, Arrays.asList(values));
  }

  /**
   * Each filter is wrapped in parentheses and joined with AND.
   */
  public static Filter2 and(final Filter2... filters) {
    return new CompoundFilter(" AND ", filters);
  }
}
