package com.evernote.android.multishotcamera.util;

import androidx.annotation.Nullable;

import com.evernote.account.ServiceLevel;

/** The camera's link to the app that hosts it. */
public final class EvernoteAppHelper {

    private EvernoteAppHelper() {
    }

    /** Told when the account's service level changes. */
    public interface Callback {
        void onServiceLevelChanged(ServiceLevel newLevel, @Nullable ServiceLevel oldLevel);
    }
}
