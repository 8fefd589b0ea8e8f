/*
 * Dialog button handler for the add-participant screen: any button press clears every dialog on
 * the activity and then reloads its participants, whatever the button index.
 */
package com.evernote.messaging;

import android.content.DialogInterface;

class AddParticipantDialogListener implements DialogInterface.OnClickListener {

    final AddParticipantActivity activity;

    AddParticipantDialogListener(AddParticipantActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.betterRemoveAllDialogs();
        activity.refreshParticipants();
    }
}
