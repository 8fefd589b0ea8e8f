package com.evernote.util;

import androidx.annotation.Nullable;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An Observer that only takes the items: subscription, errors and completion are ignored.
 */
public interface NextObserver<T> extends Observer<T> {

    /** An item; callers may take it as nullable (Kotlin sees a platform type here). */
    @Override
    void onNext(@Nullable T t);

    @Override
    default void onSubscribe(Disposable d) {
    }

    @Override
    default void onError(Throwable e) {
    }

    @Override
    default void onComplete() {
    }
}
