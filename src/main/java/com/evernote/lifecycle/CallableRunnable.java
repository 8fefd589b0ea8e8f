package com.evernote.lifecycle;

import i.a.a0;

import java.util.concurrent.Callable;

final class CallableRunnable implements Runnable {
    final i.a.p0.a subject;
    final Callable callable;
    final a0.c worker;

    CallableRunnable(i.a.p0.a subject, Callable callable,
                     a0.c worker) {
        this.subject = subject;
        this.callable = callable;
        this.worker = worker;
    }

    @Override
    public void run() {
        try {
            // The value is emitted and completed before the worker is disposed, so the worker is
            // released after delivery on every path.
            subject.onNext(callable.call());
            subject.onComplete();
        } catch (Throwable ex) {
            try {
                // Disposal sits in finally so the worker is released even if onError itself
                // throws.
                subject.onError(ex);
            } finally {
                worker.dispose();
            }

            // Returning here keeps the worker from being disposed twice.
            return;
        }

        worker.dispose();
    }
}
