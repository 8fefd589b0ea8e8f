/*
 * Offers the storage move through the in-app message flow. wantToShow says yes only for an
 * Activity context, a trigger in FOREGROUND_TRIGGERS and a status that isAsking accepts.
 * showDialog reads the status again before it builds the dialog, because the status can move on
 * after wantToShow. Both buttons hand StorageMigrationJob the status read when the dialog was
 * built as the one to replace, and scheduling follows only when that update reports success.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.evernote.client.AbstractAccount;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.StorageMigrationJob.MigrationStatus;
import com.obnevio.voicenote.R;

/**
 * Asks whether to move the account's data off the device's internal memory while the storage
 * migration waits for an answer (asked the first time, asked again after a recheck, or asked after
 * a failed move). Moving marks the migration accepted and the move runs once the app is in the
 * background; declining turns the migration off.
 */
public class StorageMigrationDialogProducer implements InAppMessage {

    /**
     * True for the three statuses that wait for the user's answer; any other status, such as
     * accepted or disabled, keeps the dialog away.
     */
    static boolean isAsking(MigrationStatus status) {
        return status == MigrationStatus.MIGRATION_STATUS_ASK_TO_MOVE
                || status == MigrationStatus.MIGRATION_STATUS_ASK_AGAIN
                || status == MigrationStatus.MIGRATION_STATUS_MOVE_FAILED_ASK;
    }

    @Override
    public boolean wantToShow(Context context, AbstractAccount account, Trigger trigger) {
        return context instanceof Activity && FOREGROUND_TRIGGERS.contains(trigger)
                && isAsking(StorageMigrationJob.getMigrationStatus());
    }

    @Override
    public boolean showDialog(Context context, AbstractAccount account, MessageCard.CardKey.DialogListener listener) {
        final MigrationStatus asked = StorageMigrationJob.getMigrationStatus();
        // Returning false here shows nothing: the context is not an Activity, the Activity is
        // finishing, or the status no longer asks.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing() || !isAsking(asked)) {
            return false;
        }
        // Only the status after a failed move picks the failure message; ask-to-move and ask-again
        // share the plain one.
        int message = asked == MigrationStatus.MIGRATION_STATUS_MOVE_FAILED_ASK
                ? R.string.storage_migration_failed_message : R.string.storage_migration_message;
        new AlertDialog.Builder(context)
                .setTitle(R.string.free_up_internal_memory)
                .setMessage(message)
                .setPositiveButton(R.string.storage_migration_move, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StorageMigrationJob.logBannerEvent("dialog_accepted");
                        // scheduleIfNeeded runs only when updateStatus returns true for the change
                        // from the status captured as asked to accepted.
                        if (StorageMigrationJob.updateStatus(asked, MigrationStatus.MIGRATION_STATUS_ACCEPTED)) {
                            StorageMigrationJob.scheduleIfNeeded();
                        }
                    }
                })
                .setNegativeButton(R.string.storage_migration_not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StorageMigrationJob.logBannerEvent("dialog_declined");
                        // Declining ignores the result of updateStatus, since nothing else follows
                        // it.
                        StorageMigrationJob.updateStatus(asked, MigrationStatus.MIGRATION_STATUS_DISABLED);
                    }
                })
                .show();
        // True tells the caller a dialog is showing; the user's choice arrives later through the
        // button listeners.
        return true;
    }

    @Override
    public void updateStatus(MessageManager messageManager, AbstractAccount account, MessageCard.CardStatusEvent event, Context context) {
    }
}
