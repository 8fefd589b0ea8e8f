// Stand-in for Google Play services (not on Maven Central): this device has no Play services,
// so nothing connects, signs in or saves, and each call ends as a failure would.
package com.google.android.gms.drive;

import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

/** Builds the intent of Drive's file picker, which needs a connected client. */
public class OpenFileActivityBuilder {
    public IntentSender build(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("Client must be connected");
        }
        throw new IllegalStateException("Google Play services are missing");
    }
}
