package com.evernote.util;

import com.evernote.logging.tagged.TaggedLogger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An observer for the streams whose subscribers only need some of the events: each event does
 * nothing until a subclass takes it, and an error is logged.
 */
public abstract class BaseObserver<T> implements Observer<T> {

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(BaseObserver.class);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T item) {
    }

    @Override
    public void onError(Throwable e) {
        LOGGER.error("onError", e);
    }

    @Override
    public void onComplete() {
    }
}
