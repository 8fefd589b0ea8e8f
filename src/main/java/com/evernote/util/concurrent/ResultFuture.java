package com.evernote.util.concurrent;

/**
 * The result of a call that either has its value at once or hands it to a callback later.
 */
public final class ResultFuture<T> {

    private final boolean done;
    private final T value;

    private ResultFuture(boolean done, T value) {
        this.done = done;
        this.value = value;
    }

    /** The value is known now. */
    public static <T> ResultFuture<T> completed(T value) {
        return new ResultFuture<>(true, value);
    }

    /** The value comes later, through the caller's callback. */
    public static <T> ResultFuture<T> pending() {
        return new ResultFuture<>(false, null);
    }

    public boolean isDone() {
        return done;
    }

    /** The value of a completed result; null while pending. */
    public T get() {
        return value;
    }
}
