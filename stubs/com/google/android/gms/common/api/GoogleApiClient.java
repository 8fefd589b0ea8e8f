// Stand-in for Google Play services (not on Maven Central): this device has no Play services,
// so nothing connects, signs in or saves, and each call ends as a failure would.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/** A client of Play services; with none on the device it never connects. */
public abstract class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public abstract void connect();

    public abstract ConnectionResult blockingConnect();

    public abstract void disconnect();

    public abstract void reconnect();

    public abstract boolean isConnected();

    /** Collects the APIs and listeners of a client. */
    public static final class Builder {
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        /** The client never connects, so these are never called. */
        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            if (listener != null) {
                failedListeners.add(listener);
            }
            return this;
        }

        /** The activity's life would connect and disconnect the client; failures go to listener. */
        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return addOnConnectionFailedListener(listener);
        }

        public GoogleApiClient build() {
            return new Unavailable(new ArrayList<>(failedListeners));
        }
    }

    private static final class Unavailable extends GoogleApiClient {
        private final List<OnConnectionFailedListener> failedListeners;

        Unavailable(List<OnConnectionFailedListener> failedListeners) {
            this.failedListeners = failedListeners;
        }

        /** Tells each failure listener, on the main thread, that the service is missing. */
        @Override
        public void connect() {
            new Handler(Looper.getMainLooper()).post(() -> {
                for (OnConnectionFailedListener listener : failedListeners) {
                    listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                }
            });
        }

        @Override
        public ConnectionResult blockingConnect() {
            return new ConnectionResult(ConnectionResult.SERVICE_MISSING);
        }

        @Override
        public void disconnect() {
        }

        @Override
        public void reconnect() {
            connect();
        }

        @Override
        public boolean isConnected() {
            return false;
        }
    }
}
