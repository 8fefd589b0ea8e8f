package com.evernote.android.collect.availability;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * What Collect needs from the app: the screen that its notifications open.
 */
public interface AppAdapter {

    /** Implemented by the Application, which hands out the app's adapter. */
    interface AppAdapterProvider {
        @NonNull
        AppAdapter getAppAdapter();
    }

    @NonNull
    IntentLauncher createCollectAction(@NonNull Context context);
}
