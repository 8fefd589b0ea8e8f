/*
 * Stores the upstream Completable in ObjectCache under the target object when the transformer is
 * applied, then returns that same Completable without adding any operator.
 */
package com.evernote.lifecycle;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;

final class BindCompletableTransformer implements CompletableTransformer {
  final Object target;

  BindCompletableTransformer(Object target) {
    this.target = target;
  }

  @Override
  public CompletableSource apply(final Completable upstream) {
    ObjectCache.putCompletable(target, upstream);
    return upstream;
  }
}
