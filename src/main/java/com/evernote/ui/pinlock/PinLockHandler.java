package com.evernote.ui.pinlock;

import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

/**
 * Counts the lockable screens and services in the foreground; when the first one starts while the
 * app is locked, the pin screen opens over it.
 */
public class PinLockHandler {

    private static final Set<String> sStarted = new HashSet<>();

    public void onStart(Context context, String tag, boolean lockable) {
        synchronized (sStarted) {
            if (!lockable) {
                return;
            }
            boolean first = sStarted.isEmpty();
            sStarted.add(tag);
            if (first && PinLockHelper.shouldLock()) {
                Intent intent = new Intent(context, PinLockActivity.class);
                intent.putExtra("MODE", 1);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    public void onStop(String tag, boolean lockable) {
        synchronized (sStarted) {
            if (!lockable) {
                return;
            }
            sStarted.remove(tag);
        }
    }
}
