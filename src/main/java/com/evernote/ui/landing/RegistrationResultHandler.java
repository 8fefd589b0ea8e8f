/*
 * Receives registration results and registration URL results as Intents, answering each with a
 * boolean.
 */
package com.evernote.ui.landing;

import android.content.Intent;

public interface RegistrationResultHandler {
    boolean handleRegistrationResult(Intent intent);

    boolean handleRegistrationUrlsResult(Intent intent);
}
