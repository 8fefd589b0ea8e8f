/*
 * Applies a timeout to a cached copy of the upstream Maybe. When the timeout fires, the
 * TimeoutException still reaches the subscriber, and the cached source is subscribed again with
 * onTimeout, which receives a later success value.
 */
package com.evernote.lifecycle;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.MaybeTransformer;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

final class TimeoutTransformer implements MaybeTransformer {
  final long timeout;
  final TimeUnit timeUnit;
  final Consumer onTimeout;

  TimeoutTransformer(long timeout, TimeUnit timeUnit, Consumer onTimeout) {
    this.timeout = timeout;
    this.timeUnit = timeUnit;
    this.onTimeout = onTimeout;
  }

  @Override
  public MaybeSource apply(final Maybe upstream) {
    // cache() lets the second subscription share the same upstream run instead of starting it
    // again.
    final Maybe source = upstream.cache();
    return source
        .timeout(timeout, timeUnit)
        .doOnError(new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            if (throwable instanceof TimeoutException) {
              source.subscribe(onTimeout);
            }
          }
        });
  }
}
