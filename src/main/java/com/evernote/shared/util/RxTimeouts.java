package com.evernote.shared.util;

import io.reactivex.Maybe;
import io.reactivex.MaybeTransformer;
import io.reactivex.functions.Action;

import java.util.concurrent.TimeUnit;

/** Time limits for reactive lookups. */
public final class RxTimeouts {

    private RxTimeouts() {
    }

    /**
     * A lookup that has not answered within the time ends empty, after running onTimeout (for
     * example to log it); an answer in time passes through.
     */
    public static <T> MaybeTransformer<T, T> timeout(final long time, final TimeUnit unit, final Action onTimeout) {
        return upstream -> upstream.timeout(time, unit, Maybe.<T>fromAction(onTimeout));
    }
}
