/*
 * A SQL condition with ? placeholders and its arguments, in placeholder order.
 */
package com.evernote.sync.query.filter;

import java.util.Collection;

public interface QueryFilter {
  String toSql();
	
  Collection<String> getArgs();
}
