/*
 * Static entry points that create column filters and AND-joined filters. in with one value renders
 * "= ?", and empty input throws IllegalArgumentException.
 */
package com.evernote.sync.query.filter;

import java.util.Arrays;
import java.util.Collections;

/**
 * Factory methods for building query filters, including nested ones.
 */
public final class QueryFilters {

  public static QueryFilter equalTo(final String column, final String value) {
    return new ColumnFilter(column, Collections.singleton(value));
  }

  public static QueryFilter in(final String column, final String... values) {
    return new ColumnFilter(column, Arrays.asList(values));
  }

  public static QueryFilter and(final QueryFilter... filters) {
    return new CompoundFilter(" AND ", filters);
  }
}
