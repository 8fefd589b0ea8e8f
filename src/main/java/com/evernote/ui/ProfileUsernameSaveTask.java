/*
 * Background task that saves the profile. It uploads a pending avatar, checks the trimmed username
 * and sends it through the account's messaging provider. In onPostExecute it reports errors as
 * toasts, stores the display name on success, broadcasts a user sync and finishes the activity.
 * The client session is released whether or not the save succeeds.
 */
package com.evernote.ui;

import android.content.Intent;

import com.evernote.Evernote;
import com.evernote.asynctask.AsyncTaskCallback;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;
import app.util.BroadcastUtils;

import java.util.regex.Pattern;

class ProfileUsernameSaveTask implements AsyncTaskCallback {
    final ProfileActivity activity;

    ProfileUsernameSaveTask(ProfileActivity profileActivity) {
        this.activity = profileActivity;
    }

    public Object doInBackground() throws Exception {
        String trimmedText = TextHelpers.getTrimmedText(this.activity.usernameField);
        try {
            if (this.activity.avatarBitmap != null) {
                this.activity.uploadAvatar();
            }
            // 1 to 255 characters without control characters or line/paragraph separators
            if (trimmedText.length() >= 1 && trimmedText.length() <= 255
                    && Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,255}$").matcher(trimmedText).matches()) {
                this.activity.getAccount().getMessagingProvider().sendMessage(trimmedText, this.activity.profileOptions);
            } else if (trimmedText.length() > 255) {
                trimmedText = trimmedText.substring(0, 255);
                this.activity.getAccount().getMessagingProvider().sendMessage(trimmedText, this.activity.profileOptions);
            } else {
                // Empty names, and names of 1 to 255 characters that contain a control or
                // separator character, end up here; onPostExecute turns this exception into a
                // username message.
                throw new IllegalArgumentException();
            }
            return trimmedText;
        } finally {
            SyncService.releaseClient(EvernoteService.getClientSession(this.activity.getAccount()));
        }
    }

    public void onCancelled() {
    }

    public void onPostExecute(Exception exception, Object result) {
        String username = (String) result;
        if (!(this.activity.isFinishing() || this.activity.silentMode)) {
            this.activity.progressDialog.dismiss();
        }
        // On failure the result is null, so the field is read again to choose the message.
        if (username == null) {
            username = TextHelpers.getTrimmedText(this.activity.usernameField);
        }
        String message;
        if (exception != null) {
            ProfileActivity.LOGGER.error("Failed to commit new profile info to server", exception);
            if (!(this.activity.isFinishing() || this.activity.silentMode)) {
                if (exception instanceof IllegalArgumentException) {
                    // An empty name gets the too-short message with N = 1; any other invalid name
                    // gets the generic invalid-username message.
                    if (username.length() < 1) {
                        message = this.activity.pluralFormatter.format(R.string.plural_username_too_short, "N", Integer.toString(1));
                    } else {
                        message = Evernote.getAppContext().getString(R.string.invalid_username);
                    }
                } else {
                    message = Evernote.getAppContext().getString(R.string.profile_error);
                }
                ToastUtils.showText(message, 1);
            }
        } else {
            // The field is read again to detect truncation: more than 255 trimmed characters means
            // the name sent was cut, so the user is told.
            if (this.activity.usernameField.getText().toString().trim().length() > 255) {
                ToastUtils.showText(this.activity.pluralFormatter.format(R.string.plural_username_too_long, "N", Integer.toString(255)), 1);
                ProfileActivity.LOGGER.warn("Setting display name to truncated username", null);
            }
            this.activity.getAccount().accountInfo().setDisplayUsername(username);
        }
        // The sync broadcast and finish happen on success and on failure alike.
        BroadcastUtils.sendEvernoteBroadcast(Evernote.getAppContext(), new Intent("com.obnevio.voicenote.action.USER_SYNC"));
        this.activity.finish();
    }
}
