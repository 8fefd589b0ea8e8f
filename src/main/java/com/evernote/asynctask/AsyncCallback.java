package com.evernote.asynctask;

/** Told how a background operation ended: its result or error, or that it was cancelled. */
public interface AsyncCallback<T> {

    void onResult(Exception error, T result);

    void onCancelled();
}
