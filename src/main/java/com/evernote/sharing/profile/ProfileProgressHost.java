/*
 * Lets callers dismiss a progress indicator and reach the hosting activity.
 */
package com.evernote.sharing.profile;

import android.app.Activity;

public interface ProfileProgressHost {
    void hideProgress();

    Activity getHostActivity();
}
