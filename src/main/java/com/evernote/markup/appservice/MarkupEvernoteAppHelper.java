/*
 * Keeps an activity bound to the markup app service while that activity is started. The
 * constructor registers lifecycle callbacks on the application and binds at once. Each start of
 * that activity asks to bind, each stop asks to unbind, and its destroy removes the callbacks.
 * Binding is asynchronous, so connecting and reconnectPending together hold back a stop that
 * arrives mid-connect until onServiceConnected. That method sends the pin-lock start and then
 * either replays the held stop, or flushes pending tracker work and notifies the listener. remote
 * holds the service interface only while bound and is handed to AppServiceTracker.getInstance
 * whenever it changes.
 */
package com.evernote.markup.appservice;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MarkupEvernoteAppHelper {

    public interface ConnectionListener {
        void onServiceConnectionChanged(boolean connected);
    }

    protected final Activity activity;
    protected final ConnectionListener listener;

    private String tag = MarkupEvernoteAppHelper.class.getSimpleName();
    private MarkupEvernoteRemote remote;
    private boolean connecting;
    private boolean reconnectPending;
    private boolean pinLockSkipped;

    public MarkupEvernoteAppHelper(@NonNull Activity activity, @Nullable ConnectionListener l, boolean pinLockSkipped) {
        this.activity = activity;
        // The listener may be null; the listener checks below skip it then.
        this.listener = l;
        this.pinLockSkipped = pinLockSkipped;

        Log.d(tag, "MarkupEvernoteAppHelper: Created");

        // These callbacks fire for every activity in the app, so each handler below compares
        // against this activity.
        this.activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);

        bindRemoteService();
    }

    protected void bindRemoteService() {
        // A start cancels any unbind deferred by an earlier stop during the connect.
        reconnectPending = false;
        // Guards against a second bind: while a connect is in flight or a remote is held, a
        // repeated start does nothing.
        if (!connecting && remote == null) {
            // The intent names the service by its class name as the action and is limited to this
            // app's package.
            Intent intent = new Intent(MarkupEvernoteAppService.class.getName());
            intent.setPackage(activity.getPackageName());
            activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            connecting = true;
            Log.d(tag, "bindService: Service start connection");
        }
    }

    public AppServiceTracker getRemoteHelper() {
        return AppServiceTracker.getInstance(remote);
    }

    protected void unbindRemoteService() {
        // A stop during a connect cannot unbind yet, because there is no remote to send the
        // pin-lock stop to; it is flagged here and replayed by onServiceConnected.
        if (connecting) {
            reconnectPending = true;
            return;
        }

        // Trace of a stop mid-connect: this method sets reconnectPending and returns, then
        // onServiceConnected sends the pin-lock start, clears the flag and calls back here, where
        // connecting is false and the flag is clear, so the pin-lock stop is sent and the service
        // is unbound.
        if (!reconnectPending && remote != null) {
            try {
                // pinLockSkipped suppresses both the start and the stop calls, so they stay
                // paired.
                if (!pinLockSkipped) {
                    remote.pinLockOnStop(activity.getLocalClassName());
                }
            } catch (RemoteException e) {
                Log.e(tag, "unbindService: ", e);
            }

            // Reached even when the remote pin-lock call fails, since that failure is only logged.
            activity.unbindService(serviceConnection);
            Log.d(tag, "unbindService: Service stop connection");
            remote = null;
            AppServiceTracker.getInstance(null);
        }
    }

    protected final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(tag, "onServiceConnected: Service connected");
            // Cleared before the replay below so that unbindRemoteService takes its unbind path
            // instead of deferring again.
            connecting = false;
            remote = MarkupEvernoteRemote.Stub.asInterface(iBinder);
            AppServiceTracker.getInstance(remote);
            try {
                if (!pinLockSkipped) {
                    remote.pinLockOnStart(activity.getLocalClassName());
                }
            } catch (RemoteException e) {
                Log.e(tag, "onServiceConnected: ", e);
            }

            if (reconnectPending) {
                reconnectPending = false;
                unbindRemoteService();
            } else {
                getRemoteHelper().flushPending(remote);
                if (listener != null) {
                    listener.onServiceConnectionChanged(true);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(tag, "onServiceDisconnected: Service disconnected");
            if (listener != null) {
                listener.onServiceConnectionChanged(false);
            }
        }
    };

    protected final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            if (activity.equals(MarkupEvernoteAppHelper.this.activity)) {
                bindRemoteService();
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (activity.equals(MarkupEvernoteAppHelper.this.activity)) {
                unbindRemoteService();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Only this activity's destroy removes the callbacks; other activities pass through.
            if (activity.equals(MarkupEvernoteAppHelper.this.activity)) {
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
    };
}
