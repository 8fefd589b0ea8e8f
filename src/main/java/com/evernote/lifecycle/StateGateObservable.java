/*
 * Gates an observable on a TiPresenter's state. Items, errors and completion pass through while
 * the state is one of up to three allowed states, and are held while it is not. The upstream and
 * the PresenterStates.observe subscription both start when apply runs, not when the result is
 * subscribed, and a PublishSubject passes signals only to subscribers present at that moment. When
 * an allowed state returns, the last value, then any stored error, then any stored completion are
 * replayed.
 */
package com.evernote.lifecycle;

import com.evernote.rx.lifecycle.presenter.PresenterStates;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

import net.grandcentrix.thirtyinch.TiPresenter;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

final class StateGateObservable implements ObservableTransformer {
  final TiPresenter presenter;

  final TiPresenter.State allowedA;
  final TiPresenter.State allowedB;
  final TiPresenter.State allowedC;

  StateGateObservable(TiPresenter.State allowedA, TiPresenter.State allowedB,
      TiPresenter.State allowedC, TiPresenter presenter) {
    this.allowedA = allowedA;
    this.allowedB = allowedB;
    this.allowedC = allowedC;
    this.presenter = presenter;
  }

  /**
   * The constructor's unused slots are passed as null, so one or two allowed states can be given.
   */
  private boolean isAllowed(TiPresenter.State state) {
    return state == allowedA
        || state == allowedB
        || state == allowedC;
  }

  @Override
  public ObservableSource apply(Observable observable) {
    final io.reactivex.subjects.PublishSubject subject = io.reactivex.subjects.PublishSubject.create();

    // The gate starts from the presenter's state at apply time.
    final AtomicBoolean gate = new AtomicBoolean(
        isAllowed(presenter.getState()));

    final AtomicReference<Object> lastValueHolder = new AtomicReference<>();
    final AtomicReference<Throwable> lastErrorHolder = new AtomicReference<>();
    final AtomicBoolean complete = new AtomicBoolean(false);

    observable = observable.observeOn(AndroidSchedulers.mainThread());

    final io.reactivex.observers.DisposableObserver observer = new io.reactivex.observers.DisposableObserver() {
      @Override
      public void onNext(Object value) {
        // The value is kept even when it passes, so reopening re-emits the most recent item, which
        // subscribers may already have received.
        lastValueHolder.set(value);
        if (gate.get()) {
          subject.onNext(value);
        }
      }

      @Override
      public void onError(Throwable error) {
        if (gate.get()) {
          subject.onError(error);
        } else {
          lastErrorHolder.set(error);
        }
      }

      @Override
      public void onComplete() {
        if (gate.get()) {
          subject.onComplete();
        } else {
          complete.set(true);
        }
      }
    };
    observable.subscribe(observer);

    final Disposable subscription = PresenterStates.observe(presenter).subscribe(
        new Consumer<TiPresenter.State>() {
      private TiPresenter.State previousState;

      @Override
      public void accept(final TiPresenter.State state)
          throws Exception {
        TiPresenter.State previousState = this.previousState;

        // moving between two allowed states changes nothing
        if (previousState == null
            || !isAllowed(previousState)
            || !isAllowed(state)) {

          // Reached on the first state and on any move into or out of the allowed set. For
          // example, going from an allowed state to one that is not allowed closes the gate, and
          // going back opens it and replays what was stored.
          this.previousState = state;

          // close the gate if the state isn't allowed
          // open the gate and push the latest value if the state is allowed

          if (isAllowed(state)) {
            gate.set(true);
            final Object value = lastValueHolder.get();
            if (value != null) {
              subject.onNext(value);
            }

            Throwable error = lastErrorHolder.get();
            if (error != null) {
              subject.onError(error);
            }

            if (complete.get()) {
              subject.onComplete();
            }
          } else {
            gate.set(false);
          }

          // clean up
          if (state == TiPresenter.State.DESTROYED) {
            // Completes even when the gate is closed, so subscribers finish without receiving a
            // stored error, and the upstream is cut off.
            subject.onComplete();
            observer.dispose();
          }
        }
      }
    }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer());

    // Runs when the output completes, errors or is disposed, ending both the state subscription
    // and the upstream.
    return subject.doFinally(new Action() {
      @Override
      public void run() throws Exception {
        subscription.dispose();
        observer.dispose();
      }
    });
  }
}
