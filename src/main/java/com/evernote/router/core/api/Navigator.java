package com.evernote.router.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Opens the app's screens for code that cannot name them: the new note screen, the card scanner,
 * the LinkedIn sign-in and the business card upsell.
 */
public interface Navigator {

    /** Implemented by the Application, which hands out the app's navigator. */
    interface Provider {
        @NonNull
        Navigator getNavigator();
    }

    @NonNull
    Intent createCardscanIntent(@NonNull Context context);

    boolean isPrivacyPolicyAgreed();

    void startLinkedInAuth(@NonNull Activity activity, int request);

    void startNewNote(@NonNull Activity activity, @Nullable Bundle extras);

    void startBizCardUpsell(@NonNull Activity activity, @NonNull String upsellSource);
}
