package com.evernote.common.util;

import android.content.Context;
import android.widget.Toast;

/** Shows a message as a long toast; posted to the main looper from a worker thread. */
final class ToastMessageTask implements Runnable {
    private final Context context;
    private final String message;

    ToastMessageTask(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
