package com.evernote.util;

import com.evernote.logging.tagged.TaggedLogger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An Observer for a screen that only acts on the values: a subclass writes onNext; an error is
 * logged and ends the stream.
 */
public abstract class SimpleObserver implements Observer<Object> {
    private static final TaggedLogger LOGGER = TaggedLogger.forClass(SimpleObserver.class);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        LOGGER.error("stream failed", e);
    }

    @Override
    public void onComplete() {
    }
}
