/*
 * Writes a new reminder subscription mode for one linked notebook, then updates the note list on
 * the main thread. The provider update marks the settings dirty and stores the mode value. The
 * posted task acts only if the fragment still shows that notebook: it caches the mode in
 * syncState, may toast a subscribed or unsubscribed message, and requests a refresh. If the update
 * throws, the error is logged and nothing is posted.
 */
package com.evernote.ui;

import android.content.ContentValues;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.android.room.notebook.NotificationMode;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

class ReminderSubscriptionRunnable implements Runnable {

    final NoteListFragment noteListFragment;
    final String guid;
    final boolean showToast;
    /**
     * getValue() of this mode is both the value written and the value compared in the where
     * clause.
     */
    final NotificationMode settings;

    ReminderSubscriptionRunnable(final NoteListFragment noteListFragment, final NotificationMode settings,
                                 final String guid, final boolean showToast) {
        this.noteListFragment = noteListFragment;
        this.settings = settings;
        this.guid = guid;
        this.showToast = showToast;
    }

    @Override
    public void run() {
        ContentValues values = new ContentValues();
        values.put("are_subscription_settings_dirty", 1);
        values.put("subscription_settings", this.settings.getValue());
        try {
            // The second condition matches no row when the stored mode already equals the new one.
            // Writing value X over X changes nothing and leaves the dirty flag as it was. The UI
            // task below is posted either way.
            noteListFragment.getAccount().providerWriter().update(NoteProviderUris.LinkedNotebooks.CONTENT_URI, values,
                    "guid= ? AND subscription_settings != ?", new String[]{this.guid, String.valueOf(this.settings.getValue())});
            // All view and toast work goes through mainHandler instead of running in this method.
            noteListFragment.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // By the time this runs the fragment may have been detached from its activity.
                    if (!noteListFragment.isAttachedToActivity()) {
                        return;
                    }

                    // If the list has switched to another notebook in the meantime, syncState, the
                    // toast and the refresh are all skipped.
                    if (noteListFragment.notebookGuid != null && noteListFragment.notebookGuid.equals(guid)) {
                        NotificationMode status = noteListFragment.syncState = settings;
                        if (showToast) {
                            int stringId;
                            // NONE maps to the unsubscribed message, and every other mode maps to
                            // the subscribed one.
                            if (status == NotificationMode.NONE) {
                                stringId = R.string.unsubscribed_to_reminders_in;
                            } else {
                                stringId = R.string.subscribed_to_reminders_in;
                            }
                            // The message is formatted with the notebook name, so no toast appears
                            // when intentName is empty or there is no activity.
                            if (!TextUtils.isEmpty(noteListFragment.intentName) && noteListFragment.mActivity != null) {
                                ToastUtils.show(
                                        String.format(((EvernoteFragmentActivity) noteListFragment.mActivity).getString(
                                                stringId), noteListFragment.intentName), Toast.LENGTH_SHORT);
                            }
                        }
                        noteListFragment.requestDefaultRefresh();
                    }
                }
            });
        } catch (Exception e) {
            NoteListFragment.LOG5.error("unable to update reminder subscription: ", e);
        }
    }
}
