package com.evernote.asynctask;

/** The steps of a GenericAsyncTask: the work in the background and what runs before and after it on the UI thread. */
public interface AsyncTaskCallback<T> {

    T doInBackground() throws Exception;

    default void onPreExecute() {
    }

    /** On the UI thread, with the error the work threw (or null) and its result. */
    default void onPostExecute(Exception error, T result) {
    }

    default void onCancelled() {
    }
}
