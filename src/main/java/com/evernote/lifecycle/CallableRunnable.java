/*
 * Runs a callable on a scheduler worker and hands its result to an AsyncProcessor as one value
 * followed by completion, or as an error if the call throws; the worker is disposed after either
 * outcome.
 */
package com.evernote.lifecycle;

import io.reactivex.Scheduler;

import java.util.concurrent.Callable;

final class CallableRunnable implements Runnable {
    final io.reactivex.processors.AsyncProcessor subject;
    final Callable callable;
    final Scheduler.Worker worker;

    CallableRunnable(io.reactivex.processors.AsyncProcessor subject, Callable callable,
                     Scheduler.Worker worker) {
        this.subject = subject;
        this.callable = callable;
        this.worker = worker;
    }

    @Override
    public void run() {
        try {
            subject.onNext(callable.call());
            subject.onComplete();
        } catch (Throwable ex) {
            try {
                subject.onError(ex);
            } finally {
                worker.dispose();
            }

            return;
        }

        worker.dispose();
    }
}
