// Stand-in for Traceur (RxJava stack traces; not on Maven Central): once enabled, every stream
// remembers where it was assembled, and an error that it passes on gets that place as its cause.
package com.tspoon.traceur;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.Maybe;
import io.reactivex.MaybeObserver;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;

public final class Traceur {

    private Traceur() {
    }

    /** Installs the assembly hooks for Observable, Single, Maybe and Completable. */
    public static synchronized void enableLogging() {
        // Flowable gets no hook here, unlike Traceur, which also tracks Flowable streams.
        RxJavaPlugins.setOnObservableAssembly(source -> new Observable<Object>() {
            final StackTraceElement[] assembled = new Throwable().getStackTrace();

            @Override
            protected void subscribeActual(Observer<? super Object> observer) {
                source.subscribe(new Observer<Object>() {
                    @Override public void onSubscribe(Disposable d) { observer.onSubscribe(d); }
                    @Override public void onNext(Object value) { observer.onNext(value); }
                    @Override public void onError(Throwable e) { observer.onError(withAssembly(e, assembled)); }
                    @Override public void onComplete() { observer.onComplete(); }
                });
            }
        });
        RxJavaPlugins.setOnSingleAssembly(source -> new Single<Object>() {
            final StackTraceElement[] assembled = new Throwable().getStackTrace();

            @Override
            protected void subscribeActual(SingleObserver<? super Object> observer) {
                source.subscribe(new SingleObserver<Object>() {
                    @Override public void onSubscribe(Disposable d) { observer.onSubscribe(d); }
                    @Override public void onSuccess(Object value) { observer.onSuccess(value); }
                    @Override public void onError(Throwable e) { observer.onError(withAssembly(e, assembled)); }
                });
            }
        });
        RxJavaPlugins.setOnMaybeAssembly(source -> new Maybe<Object>() {
            final StackTraceElement[] assembled = new Throwable().getStackTrace();

            @Override
            protected void subscribeActual(MaybeObserver<? super Object> observer) {
                source.subscribe(new MaybeObserver<Object>() {
                    @Override public void onSubscribe(Disposable d) { observer.onSubscribe(d); }
                    @Override public void onSuccess(Object value) { observer.onSuccess(value); }
                    @Override public void onError(Throwable e) { observer.onError(withAssembly(e, assembled)); }
                    @Override public void onComplete() { observer.onComplete(); }
                });
            }
        });
        RxJavaPlugins.setOnCompletableAssembly(source -> new Completable() {
            final StackTraceElement[] assembled = new Throwable().getStackTrace();

            @Override
            protected void subscribeActual(CompletableObserver observer) {
                source.subscribe(new CompletableObserver() {
                    @Override public void onSubscribe(Disposable d) { observer.onSubscribe(d); }
                    @Override public void onError(Throwable e) { observer.onError(withAssembly(e, assembled)); }
                    @Override public void onComplete() { observer.onComplete(); }
                });
            }
        });
    }

    // Puts the assembly place, as a new throwable, at the end of the error's cause chain, unless
    // a cause can't be set there.
    static Throwable withAssembly(Throwable error, StackTraceElement[] assembled) {
        Throwable last = error;
        for (int depth = 0; depth < 1000 && last.getCause() != null && last.getCause() != last; depth++) {
            last = last.getCause();
        }
        Throwable trace = new Throwable("Stream assembled here");
        // The whole captured stack is kept here, RxJava's own frames included, whereas Traceur by
        // default filters those frames out of the assembly trace.
        trace.setStackTrace(assembled);
        try {
            last.initCause(trace);
        } catch (IllegalStateException | IllegalArgumentException ignored) {
            // the cause was fixed when the error was made
        }
        return error;
    }
}
