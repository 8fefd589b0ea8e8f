package com.evernote.asynctask;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/** Runs an AsyncTaskCallback's work in the background and hands its result or error back on the UI thread. */
public class GenericAsyncTask<T> extends AsyncTask<Object, Void, T> {

    private final AsyncTaskCallback<T> callback;
    private Exception error;

    public GenericAsyncTask(AsyncTaskCallback<T> callback) {
        this.callback = callback;
    }

    /** Starts the task on the executor, or on the shared thread pool when it is null. */
    public GenericAsyncTask<T> start(Executor executor) {
        executeOnExecutor(executor != null ? executor : AsyncTask.THREAD_POOL_EXECUTOR);
        return this;
    }

    @Override
    protected void onPreExecute() {
        callback.onPreExecute();
    }

    @Override
    protected T doInBackground(Object... params) {
        try {
            return callback.doInBackground();
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(T result) {
        callback.onPostExecute(error, result);
    }

    @Override
    protected void onCancelled() {
        callback.onCancelled();
    }
}
