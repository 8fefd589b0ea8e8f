package com.evernote.util;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An Observer that only takes the items: subscription, errors and completion are ignored.
 */
public interface NextObserver<T> extends Observer<T> {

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
