/*
 * Joins several filters with a separator, putting each child's SQL in parentheses and
 * concatenating their arguments in the same order.
 */
package com.evernote.sync.query.filter;

import java.util.ArrayList;
import java.util.Collection;

final class CompoundFilter implements QueryFilter {

  private final String separator;
  private final QueryFilter[] filters;

  public CompoundFilter(final String separator, final QueryFilter[] filters) {
    if (filters == null || filters.length == 0) {
      throw new IllegalArgumentException("Cannot build an empty list");
    }
    this.separator = separator;
    this.filters = filters;
  }

  @Override
  public String toSql() {
    final StringBuilder sb = new StringBuilder();

    boolean first = true;
    for (final QueryFilter filter : filters) {
      if (first) {
        first = false;
      } else {
        sb.append(separator);
      }
      // The parentheses keep each child's own operators grouped; for example, two children give
      // "(a = ?) AND (b IN (?,?))".
      sb.append('(').append(filter.toSql()).append(')');
    }
    return sb.toString();
  }

  @Override
  public Collection<String> getArgs() {
    // Arguments are appended child by child to match placeholder order, and duplicates are kept.
    final Collection<String> args = new ArrayList<>();
    for (final QueryFilter filter : filters) {
      args.addAll(filter.getArgs());
    }
    return args;
  }
}
