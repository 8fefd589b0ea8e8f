package com.evernote.rx.lifecycle.presenter;

import io.reactivex.Observable;

import net.grandcentrix.thirtyinch.Removable;
import net.grandcentrix.thirtyinch.TiPresenter;

/**
 * The states of a presenter as a stream.
 */
public final class PresenterStates {

    private PresenterStates() {
    }

    /**
     * Emits the presenter's current state, then each state it moves to once the move is done, until
     * disposed.
     */
    public static Observable<TiPresenter.State> observe(final TiPresenter presenter) {
        return Observable.create(emitter -> {
            emitter.onNext(presenter.getState());
            Removable removable = presenter.addLifecycleObserver((state, hasLifecycleMethodBeenCalled) -> {
                if (hasLifecycleMethodBeenCalled) {
                    emitter.onNext(state);
                }
            });
            emitter.setCancellable(removable::remove);
        });
    }
}
