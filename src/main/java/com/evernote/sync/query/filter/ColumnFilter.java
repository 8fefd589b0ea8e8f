/*
 * Renders one column compared against one or more values as a placeholder expression, and returns
 * the values unchanged as its arguments.
 */
package com.evernote.sync.query.filter;

import java.util.Collection;

final class ColumnFilter implements QueryFilter {
  private final String column;
  private final Collection<String> values;

  public ColumnFilter(final String column, final Collection<String> values) {
    // Needed because toSql always emits at least one ?, which zero values could not bind.
    if (values == null || values.size() == 0) {
      throw new IllegalArgumentException("Cannot filter without values");
    }
    this.column = column;
    this.values = values;
  }

  @Override
  public String toSql() {
    final StringBuilder sb = new StringBuilder()
        .append(column);

    // One value gives "col = ?"; three give "col IN (?,?,?)", with one ? per value in getArgs
    // order.
    final int length = values.size();
    if (length == 1) {
      sb.append(" = ?");
    } else {
      final StringBuilder expression = new StringBuilder(length * 2 + " IN (".length());
      expression.append(" IN (?");
      for (int i = 1; i < length; i++) {
        expression.append(",?");
      }
      sb.append(expression.append(")"));
    }

    return sb.toString();
  }

  @Override
  public Collection<String> getArgs() {
    return values;
  }
}
