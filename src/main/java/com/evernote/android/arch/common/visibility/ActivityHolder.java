package com.evernote.android.arch.common.visibility;

import android.app.Activity;

import androidx.annotation.Nullable;

/**
 * Knows the activity the user sees (the last one resumed and not paused since) and whether any
 * activity of the app is started. The other names its callers use all answer the same two questions.
 */
public interface ActivityHolder {

    @Nullable
    Activity getCurrentActivity();

    boolean isInForeground();

    @Nullable
    default Activity currentActivity() {
        return getCurrentActivity();
    }

    @Nullable
    default Activity activity() {
        return getCurrentActivity();
    }

    @Nullable
    default Activity getActivity() {
        return getCurrentActivity();
    }

    @Nullable
    default Activity getTopActivity() {
        return getCurrentActivity();
    }

    @Nullable
    default Activity topActivity() {
        return getCurrentActivity();
    }

    @Nullable
    default Activity getVisibleActivity() {
        return getCurrentActivity();
    }

    @Nullable
    default Activity getForegroundActivity() {
        return getCurrentActivity();
    }

    default boolean isVisible() {
        return isInForeground();
    }

    default boolean isForeground() {
        return isInForeground();
    }
}
