/*
 * Relays login and logout broadcasts to listeners kept in a static list guarded by the class lock.
 * A login result is forwarded only when the intent carries a status extra. A logout first sends
 * any visible activity back to the main screen and then notifies the listeners. The static list
 * keeps each listener reachable until removeListener is called.
 */
package com.evernote.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obnevio.main.activity.VoiceMainActivity;

import java.util.ArrayList;
import java.util.Collection;

public class LoginStateChangeReceiver extends BroadcastReceiver {
    private static final Collection<LoginStateListener> listeners = new ArrayList<>();

    /**
     * Null listeners and listeners already registered are ignored, so registering twice still
     * yields one callback per broadcast.
     */
    public static synchronized void addListener(LoginStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void removeListener(LoginStateListener listener) {
        listeners.remove(listener);
    }

    public interface LoginStateListener {
        void onLoginResult(int status);

        void onLogoutDone();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case "com.obnevio.voicenote.action.LOGIN_RESULT": {
                // Without the extra there is no status to report, so listeners are not called at
                // all rather than receiving the default 0.
                if (!intent.hasExtra("status")) {
                    return;
                }
                int status = intent.getIntExtra("status", 0);
                synchronized (LoginStateChangeReceiver.class) {
                    // Iterating over a copy lets a listener remove itself inside its callback
                    // without breaking the loop. Because the class lock is reentrant, that removal
                    // on the same thread does not block.
                    for (LoginStateListener listener : new ArrayList<>(listeners)) {
                        listener.onLoginResult(status);
                    }
                }
                break;
            }
            case "com.obnevio.voicenote.action.LOGOUT_DONE.V2": {
                Activity activity = AppLocator.visibility().getVisibleActivity();
                if (activity != null) {
                    Intent mainIntent = new Intent();
                    // CLEAR_TOP drops any activities above an existing main screen, and the extra
                    // tells that screen the launch came from logout.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mainIntent.setClass(activity, VoiceMainActivity.class);
                    mainIntent.putExtra("OPENED_FROM_LOGOUT", true);
                    activity.startActivity(mainIntent);
                }
                synchronized (LoginStateChangeReceiver.class) {
                    for (LoginStateListener listener : new ArrayList<>(listeners)) {
                        listener.onLogoutDone();
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
