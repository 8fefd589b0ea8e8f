/*
 * Stores the upstream Maybe in ObjectCache through putFlowable under the target, and returns the
 * same Maybe unchanged.
 */
package com.evernote.lifecycle;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;

final class BindSourceTransformer implements MaybeTransformer {
  final Object target;

  BindSourceTransformer(Object target) {
    this.target = target;
  }

  @Override
  public MaybeSource apply(final Maybe upstream) {
    ObjectCache.putFlowable(target, upstream);
    return upstream;
  }
}
